package com.dorlaren.customer.data

/**
 * An approximate distance from the customer to a store.
 *
 * [under] is true when the distance is less than [km] rather than about [km].
 */
data class ApproximateDistance(
    val under: Boolean,
    val km: Double,
)
