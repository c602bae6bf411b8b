/*
 * Holds one order's full detail as an immutable value: store contact, line items, amounts as Long
 * values with nullable fee and discount, and flags for allowed customer actions.
 */
package com.dorlaren.customer.data

/** Single order detail. */
data class OrderDetailModel(
    val id: String,
    val storeOrderNumber: Int,
    val status: OrderStatus,
    val storeId: String,
    val storeName: String,
    val storePhone: String?,
    val createdAt: WallTime?,
    val isDelivery: Boolean,
    val items: List<OrderLine>,
    val itemsTotalMinor: Long,
    val deliveryFeeMinor: Long?,
    val discountMinor: Long?,
    val totalMinor: Long,
    val place: OrderPlace,
    val note: String?,
    val canCancel: Boolean,
    val cancellationReason: CancellationReason?,
    val systemCancellationNotice: String?,
    val canObject: Boolean,
    val canWithdrawObjection: Boolean,
    val trackingLinkActive: Boolean,
    val currency: String,
) {
    /**
     * Prints only id and status, so phone, note and items stay out of logs.
     */
    override fun toString(): String = "OrderDetailModel(id=$id, status=$status)"
}
