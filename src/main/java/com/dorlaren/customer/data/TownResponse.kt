/*
 * Holds one town decoded by kotlinx.serialization; property names like region_id match the
 * serialized keys exactly.
 */
package com.dorlaren.customer.data

import com.dorlaren.core.geo.GovernorateSummary
import com.dorlaren.core.geo.TranslatedText
import com.dorlaren.core.map.Coordinates
import kotlinx.serialization.Serializable

/**
 * Governorate and center fall back to null when their keys are absent.
 */
@Serializable
data class TownResponse(
    val id: String,
    val region_id: String,
    val name: TranslatedText,
    val governorate: GovernorateSummary? = null,
    val is_active: Boolean,
    /** Town centroid. */
    val center: Coordinates? = null,
)
