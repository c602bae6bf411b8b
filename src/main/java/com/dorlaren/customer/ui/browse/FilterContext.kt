package com.dorlaren.customer.ui.browse

/**
 * Which list the filter bar is acting on, and whether the price and category filters are offered
 * for it.
 */
data class FilterContext(
    val list: FilterList,
    val priceOffered: Boolean,
    val categoryOffered: Boolean,
)
