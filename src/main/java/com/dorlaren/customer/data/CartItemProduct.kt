/*
 * Serializable cart product summary; the image is null when the input omits it.
 */
package com.dorlaren.customer.data

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

@Serializable
data class CartItemProduct(
    val id: String,
    val name: TranslatedText,
    val image: ImageSummary? = null,
)
