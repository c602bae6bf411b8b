/*
 * Immutable search criteria scoped to one town; townId is required and every other filter has a
 * default.
 */
package com.dorlaren.customer.data

data class SearchFilters(
    val townId: String,
    val query: String = "",
    val categoryId: String? = null,
    val openNow: Boolean = false,
    val deliversToMyTown: Boolean = false,
    val acceptsPickup: Boolean = false,
    val minRating: Int? = null,
    val sort: SearchSort = SearchSort.Default,
    val cursor: String? = null,
)
