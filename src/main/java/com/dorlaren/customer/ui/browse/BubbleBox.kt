package com.dorlaren.customer.ui.browse

/**
 * Equality compares both center and width.
 */
internal data class BubbleBox(
    val center: Float,
    val width: Float,
)
