/*
 * Serializable governorate with a translated name; sort_order defaults to 0 when absent.
 */
package com.dorlaren.core.geo

import kotlinx.serialization.Serializable

@Serializable
data class GovernorateSummary(
    val id: String,
    val name: TranslatedText,
    val sort_order: Int = 0,
)
