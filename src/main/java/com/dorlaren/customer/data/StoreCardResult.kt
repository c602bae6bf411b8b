/*
 * Describes one store card decoded with kotlinx.serialization, keeping the serialized snake_case
 * key names as property names.
 */
package com.dorlaren.customer.data

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

/**
 * Keys missing from the input take these defaults, so has_opening_hours reads true and
 * rating_count reads 0 when absent.
 */
@Serializable
data class StoreCardResult(
    val id: String,
    val name: TranslatedText,
    val store_type_name: String,
    val is_open_now: Boolean,
    val next_opens_at: String? = null,
    val has_opening_hours: Boolean = true,
    val delivery_paused: Boolean = false,
    val delivery_for_selected_town: DeliveryForSelectedTown? = null,
    val minimum_order_minor: Long? = null,
    val currency: String,
    val distance_m: Int? = null,
    val rating_average: Double? = null,
    val rating_count: Int = 0,
    val logo: ImageSummary? = null,
    val cover: ImageSummary? = null,
    val town_relation: String? = null,
    val store_town_name: String? = null,
) {
    /**
     * Recomputed on each access; a null town_relation is passed to TownRelation.from as an empty
     * string.
     */
    val relation: TownRelation get() = TownRelation.from(town_relation.orEmpty())
}
