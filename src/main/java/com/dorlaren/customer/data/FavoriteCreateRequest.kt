/*
 * Serializable body for creating a favorite; JSON keys match the snake_case property names.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class FavoriteCreateRequest(val item_type: String, val item_ref: String)
