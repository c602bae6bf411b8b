/*
 * Holds one order decoded through kotlinx.serialization, with money in minor units and defaults so
 * that missing keys decode as empty, zero, null or the delivery method.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class OrderResponse(
    val id: String,
    val store_order_number: Int? = null,
    val status: String = "",
    val tracking_url: String? = null,
    val store: ProductStoreBrief? = null,
    val branch: OrderBranch? = null,
    val fulfilment_method: String = FULFILMENT_DELIVERY,
    val items: List<OrderItemResponse> = emptyList(),
    val items_total_minor: Long = 0,
    val discount_minor: Long = 0,
    val delivery_fee_minor: Long? = null,
    val total_minor: Long? = null,
    val delivery_landmark: String? = null,
    val delivery_town: OrderTown? = null,
    val pickup_location: OrderPickupLocation? = null,
    val note: String? = null,
    val created_at: String? = null,
    val objection_deadline_at: String? = null,
    val cancellation_reason_code: String? = null,
    val system_cancellation_notice: String? = null,
    val allowed_transitions: List<String> = emptyList(),
    val tracking_link_active: Boolean = false,
) {
    /**
     * Printing an order shows only id and status, leaving out items, amounts, notes and location
     * fields.
     */
    override fun toString(): String = "OrderResponse(id=$id, status=$status)"
}
