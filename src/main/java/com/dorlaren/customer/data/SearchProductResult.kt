/*
 * Holds one product hit from a search, with its store, price, availability flags, optional image
 * and distance, as a serializable data class.
 */
package com.dorlaren.customer.data

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent from decoded input and take those defaults; id, name,
 * store, price, is_available and store_is_open_now must be present.
 */
@Serializable
data class SearchProductResult(
    val id: String,
    val name: TranslatedText,
    val image: ImageSummary? = null,
    val store: ProductStore,
    val price: ProductPrice,
    val price_on_request: Boolean = false,
    val is_available: Boolean,
    val store_is_open_now: Boolean,
    val store_has_opening_hours: Boolean = true,
    val store_accepts_orders: Boolean = true,
    val distance_m: Int? = null,
    val badges: List<String> = emptyList(),
)
