/*
 * Holds the tracking data for one store order as it is decoded with kotlinx.serialization: status
 * and history, cancellation details, fulfilment, items, totals and store.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * Only store_order_number, status and store must be present; the rest fall back to defaults, so
 * can_object and can_complain read false and amounts read 0 minor units when absent.
 */
@Serializable
data class TrackingResponse(
    val store_order_number: Int,
    val status: String,
    val status_updated_at: String? = null,
    val status_history: List<TrackingStatusChange> = emptyList(),
    val cancellation_reason_code: String? = null,
    val system_cancellation_notice: String? = null,
    val alternative_stores: List<AlternativeStore> = emptyList(),
    val fulfilment_method: String = FULFILMENT_DELIVERY,
    val delivery_landmark: String? = null,
    val delivery_town: OrderTown? = null,
    val pickup_location: OrderPickupLocation? = null,
    val items: List<OrderItemResponse> = emptyList(),
    val total_minor: Long = 0,
    val delivery_fee_minor: Long = 0,
    val store: TrackingStore,
    val can_object: Boolean = false,
    val can_complain: Boolean = false,
) {
    // Only the status is shown; the other fields are left out of the string form.
    override fun toString(): String = "TrackingResponse(status=$status)"
}
