package com.dorlaren.customer.data

/**
 * How the quantity of a product is chosen: per item, by weight with a minimum and a
 * step in grams, or [Unreadable] when neither can be determined.
 */
sealed interface QuantityControl {
    data object PerItem : QuantityControl

    /**
     * Both values are in grams: the smallest amount and the increment above it.
     */
    data class Weight(
        val minGrams: Int,
        val stepGrams: Int,
    ) : QuantityControl

    data object Unreadable : QuantityControl
}
