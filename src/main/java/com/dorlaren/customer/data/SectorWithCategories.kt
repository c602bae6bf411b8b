/*
 * Serializable sector carrying its id, name and list of CategoryItem entries.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class SectorWithCategories(
    val id: String,
    val name: String,
    val categories: List<CategoryItem>,
)
