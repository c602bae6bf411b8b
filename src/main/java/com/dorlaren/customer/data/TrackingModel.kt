package com.dorlaren.customer.data

/** Everything an order tracking page needs. */
data class TrackingModel(
    val storeOrderNumber: Int,
    val status: OrderStatus,
    val storeName: String,
    val storePhone: String?,
    val isDelivery: Boolean,
    val items: List<OrderLine>,
    val deliveryFeeMinor: Long?,
    val totalMinor: Long,
    val stepTimes: Map<OrderStatus, String?>,
    val cancellationReason: CancellationReason?,
    val systemCancellationNotice: String?,
    val alternativeStores: List<AlternativeStore>,
    val place: OrderPlace,
    val currency: String,
) {
    // Only the status is printed; the other fields stay out of logs.
    override fun toString(): String = "TrackingModel(status=$status)"
}
