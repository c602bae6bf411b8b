/*
 * Serializable pickup location whose fields all have defaults, so absent keys decode to null or an
 * empty list.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class OrderPickupLocation(
    val landmark: String? = null,
    val town: OrderTown? = null,
    val phone: String? = null,
    val opening_hours: List<StoreOpeningPeriod> = emptyList()
) {
    /**
     * Prints no field values.
     */
    override fun toString(): String = "OrderPickupLocation()"
}
