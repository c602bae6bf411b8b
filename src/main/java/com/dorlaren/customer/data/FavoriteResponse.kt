/*
 * Serializable favorite record whose three string fields have no defaults, so each must be present
 * to decode.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class FavoriteResponse(val id: String, val item_type: String, val item_ref: String)
