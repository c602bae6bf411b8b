package com.dorlaren.customer.data

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

/** A store offered as an alternative, with its optional rating summary. */
@Serializable
data class AlternativeStore(
    val id: String,
    val name: TranslatedText,
    val rating_average: Double? = null,
    val rating_count: Int = 0,
)
