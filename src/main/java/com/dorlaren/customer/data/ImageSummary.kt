/*
 * Groups an image's renditions with its dominant color; is_primary defaults to false.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class ImageSummary(
    val renditions: List<ImageRendition>,
    val dominant_color: String,
    val is_primary: Boolean = false,
)
