/*
 * Holds one favorite entry as decoded from a serialized payload.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * When a field is absent, available decodes as true and store and product stay null.
 */
@Serializable
data class FavoriteListItemResponse(
    val id: String,
    val item_type: String,
    val item_ref: String,
    val available: Boolean = true,
    val store: StoreCardResult? = null,
    val product: SearchProductResult? = null,
)
