/*
 * Serializable store record made of an id and a translated name.
 */
package com.dorlaren.customer.data

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

@Serializable
data class ProductStore(
    val id: String,
    val name: TranslatedText,
)
