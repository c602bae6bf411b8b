/*
 * Groups the string keys for illustration assets as compile-time constants, so each key's value is
 * inlined at every place that uses it.
 */
package com.dorlaren.customer.ui.components

/**
 * Stable keys for illustration assets.
 */
object IllustrationKeys {
    const val NoResults = "no_results"
    const val NoFavorites = "no_favorites"
    const val EmptyCart = "empty_cart"
    const val NotFound = "not_found"
    const val Error = "error"
    const val Offline = "offline"
    const val NothingHere = "nothing_here"
    const val Fallback = "fallback"
}
