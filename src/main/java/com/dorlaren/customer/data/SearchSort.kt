package com.dorlaren.customer.data

/** Result ordering. Each surface exposes only the values its API query supports. */
enum class SearchSort(val productParam: String?, val storeParam: String?) {
    /**
     * A null param means that surface sends no sort key.
     */
    Default(null, null),
    Nearest("nearest", "nearest"),
    Cheapest("price_asc", null),
    Priciest("price_desc", null),
    Rating("rating", "rating"),
    Newest("newest", "newest"),
    ;

    companion object {
        /** Sorts the products query accepts. */
        val forProducts: List<SearchSort> = entries.toList()
        /** Sorts the store query understands. */
        val forStores: List<SearchSort> = entries.filter {
            // Default stays despite its null storeParam because it sends no sort key. Cheapest and
            // Priciest are dropped.
            it == Default || it.storeParam != null
        }
    }
}
