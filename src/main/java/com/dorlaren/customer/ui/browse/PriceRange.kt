package com.dorlaren.customer.ui.browse

/**
 * All three are Int, so min, max and every step are whole numbers.
 */
internal data class PriceRange(val min: Int, val max: Int, val step: Int)
