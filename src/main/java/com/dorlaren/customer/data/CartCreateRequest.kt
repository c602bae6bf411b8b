/*
 * Serializable request body that carries only store_id, sent under that exact key.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class CartCreateRequest(
    val store_id: String,
)
