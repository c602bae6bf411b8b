/*
 * Pairs an optional minimum and maximum price with a currency string.
 */
package com.dorlaren.customer.ui.browse

internal data class PriceFilterState(val min: Double?, val max: Double?, val currency: String)
