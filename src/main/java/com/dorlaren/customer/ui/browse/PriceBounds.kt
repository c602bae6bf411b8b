/*
 * Current values of both price thumbs: lo for min, hi for max.
 */
package com.dorlaren.customer.ui.browse

data class PriceBounds(val lo: Int, val hi: Int)
