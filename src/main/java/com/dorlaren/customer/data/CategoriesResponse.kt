/*
 * Serializable wrapper whose items list holds SectorWithCategories entries, decoded through
 * kotlinx.serialization.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class CategoriesResponse(val items: List<SectorWithCategories>)
