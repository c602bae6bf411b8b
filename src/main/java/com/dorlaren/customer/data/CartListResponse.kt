/*
 * Serializable wrapper that decodes a list of cart responses under the "items" key.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class CartListResponse(val items: List<CartResponse>)
