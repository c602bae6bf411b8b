package com.dorlaren.customer.data

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

/** A store's id and translated name. */
@Serializable
data class ProductStoreBrief(val id: String, val name: TranslatedText)
