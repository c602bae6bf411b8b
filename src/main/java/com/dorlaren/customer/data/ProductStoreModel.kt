package com.dorlaren.customer.data

/**
 * One store offering a product: whether it is open now, whether its hours are
 * known ([hoursKnown]), the time and weekday it next opens, its pause flag, and
 * its delivery and pickup state.
 */
data class ProductStoreModel(
    val id: String,
    val name: String,
    val isOpenNow: Boolean,
    val hoursKnown: Boolean,
    val nextOpensAtTime: String?,
    val nextOpensAtWeekday: Int?,
    val isPaused: Boolean,
    val deliversToTown: Boolean,
    val acceptsDelivery: Boolean,
    val acceptsPickup: Boolean,
    val deliveryPaused: Boolean,
    val deliveryFeeMinor: Long?,
    val currency: String,
    val acceptsOrders: Boolean,
    override val callPhone: String?,
    override val phone: String? = null,
) : StorePhones {
    /** Hours are known and the store reads closed. */
    val looksClosed: Boolean get() = hoursKnown && !isOpenNow
}
