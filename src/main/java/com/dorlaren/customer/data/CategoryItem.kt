/*
 * Serializable category record; fields after id and name default to null, so kotlinx.serialization
 * accepts input omitting them, and snake_case property names match keys literally.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class CategoryItem(
    val id: String,
    val name: String,
    val image: ImageSummary? = null,
    val store_count: Int? = null,
    val default_illustration_key: String? = null,
    val effective_image: EffectiveImage? = null,
)
