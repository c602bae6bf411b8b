package com.dorlaren.customer.data

/** A sector grouping several categories. */
data class SectorModel(val id: String, val name: String, val categories: List<CategoryTileModel>)
