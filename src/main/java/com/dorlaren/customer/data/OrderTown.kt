package com.dorlaren.customer.data

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

/** The town an order is delivered to or picked up in. */
@Serializable
data class OrderTown(
    val id: String = "",
    val name: TranslatedText,
)
