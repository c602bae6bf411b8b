/*
 * Serializable price whose amounts are held in minor currency units.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class ProductPrice(
    val amount_minor: Long? = null,
    val compare_at_minor: Long? = null,
    val discounted_amount_minor: Long? = null,
    val currency: String,
) {
    /**
     * The discounted amount wins over the base amount: discounted 800 and amount 1000 give 800,
     * and it is null when both are null.
     */
    val unitMinor: Long?
        get() = discounted_amount_minor ?: amount_minor
}
