/*
 * Pairs a center position with a width, both as floats.
 */
package com.dorlaren.customer.ui.browse

data class BubbleBox(
    val center: Float,
    val width: Float,
)
