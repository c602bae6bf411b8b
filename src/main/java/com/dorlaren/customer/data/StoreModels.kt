package com.dorlaren.customer.data

const val STORE_STATUS_PAUSED = "paused"

/** Point source value for a location taken from the town centre. */
const val POINT_SOURCE_TOWN_CENTER = "town_center"

/**
 * How a product is sold: counted per item or priced by weight.
 */
const val SELLING_MODE_PER_ITEM = "per_item"
const val SELLING_MODE_BY_WEIGHT = "by_weight"

/** Kinds of thing a customer can favourite. */
const val FAVORITE_TYPE_STORE = "store"
const val FAVORITE_TYPE_PRODUCT = "product"
