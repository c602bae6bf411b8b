/*
 * Turns the filter objects into flat string maps of backend query parameters. Both public builders
 * start from base, which always sets the town and the page limit. stores then adds the rating and
 * the store sort, while products adds price bounds, the product sort and two switch flags. A
 * filter that is null, false or empty leaves its key out entirely rather than sending a blank
 * value.
 */
package com.dorlaren.customer.data

import com.dorlaren.core.network.MAX_PAGE_LIMIT

/**
 * Compiles the shared filter set into backend query parameters.
 */
object SearchQuery {
    const val LIMIT = "limit"
    const val TEXT = "q"
    const val TOWN = "town_id"
    const val SORT = "sort"
    const val CATEGORY = "category_id"
    const val PRICE_MIN = "price_min_minor"
    const val PRICE_MAX = "price_max_minor"
    const val OPEN_NOW = "open_now"
    const val HAS_DISCOUNT = "has_discount"
    const val AVAILABLE_ONLY = "available_only"
    const val MIN_RATING = "min_rating"
    const val DELIVERS_TO_MY_TOWN = "delivers_to_my_town"
    const val ACCEPTS_PICKUP = "accepts_pickup"
    const val CURSOR = "cursor"

    /**
     * Boolean filters are sent only when on, using this literal.
     */
    private const val SWITCH_ON = "true"

    fun stores(filters: SearchFilters): Map<String, String> = buildMap {
        putAll(base(filters))
        filters.minRating?.let { put(MIN_RATING, it.toString()) }
        // storeParam is null for Default, Cheapest and Priciest, so those sorts add no sort key to
        // a store query.
        filters.sort.storeParam?.let { put(SORT, it) }
    }

    fun products(filters: ProductFilters): Map<String, String> = buildMap {
        putAll(base(filters.base))
        filters.priceMinMinor?.let { put(PRICE_MIN, it.toString()) }
        filters.priceMaxMinor?.let { put(PRICE_MAX, it.toString()) }
        filters.base.sort.productParam?.let { put(SORT, it) }
        if (filters.hasDiscount) put(HAS_DISCOUNT, SWITCH_ON)
        if (filters.availableOnly) put(AVAILABLE_ONLY, SWITCH_ON)
    }

    private fun base(filters: SearchFilters): Map<String, String> = buildMap {
        put(TOWN, filters.townId)
        put(LIMIT, MAX_PAGE_LIMIT.toString())
        // A blank search box sends no q parameter at all.
        if (filters.query.isNotEmpty()) put(TEXT, filters.query)
        filters.categoryId?.let { put(CATEGORY, it) }
        if (filters.openNow) put(OPEN_NOW, SWITCH_ON)
        if (filters.deliversToMyTown) put(DELIVERS_TO_MY_TOWN, SWITCH_ON)
        if (filters.acceptsPickup) put(ACCEPTS_PICKUP, SWITCH_ON)
        filters.cursor?.let { put(CURSOR, it) }
    }
}
