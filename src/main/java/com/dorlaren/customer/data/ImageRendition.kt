/*
 * One serializable image variant with primary and fallback URLs; width and height default to 0.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class ImageRendition(
    val purpose: String,
    val url: String,
    val fallback_url: String,
    val width: Int = 0, val height: Int = 0,
)
