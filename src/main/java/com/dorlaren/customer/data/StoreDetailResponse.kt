/*
 * Holds one store's public detail as decoded with kotlinx.serialization; the snake case property
 * names serve directly as the serialized keys.
 */
package com.dorlaren.customer.data

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

/**
 * Decoding fails if id, name, store_type, status, is_open_now or currency is missing; other fields
 * fall back to null, empty, false or zero, except accepts_orders, which defaults to true.
 */
@Serializable
data class StoreDetailResponse(
    val id: String,
    val name: TranslatedText,
    val short_description: TranslatedText? = null,
    val store_type: StoreTypeSummary,
    val status: String,
    val pause_notice: PauseNotice? = null,
    val branch: StorePublicBranch = StorePublicBranch(),
    val opening_hours: List<StoreOpeningPeriod> = emptyList(),
    val is_open_now: Boolean,
    val next_opens_at: String? = null,
    val accepts_pickup: Boolean = false,
    val accepts_delivery: Boolean = false,
    val delivery_paused: Boolean = false,
    val minimum_order_minor: Long? = null,
    val currency: String,
    val delivery_for_selected_town: DeliveryForSelectedTown? = null,
    val logo: ImageSummary? = null,
    val cover: ImageSummary? = null,
    val rating_average: Double? = null,
    val rating_count: Int = 0,
    val accepts_orders: Boolean = true
)
