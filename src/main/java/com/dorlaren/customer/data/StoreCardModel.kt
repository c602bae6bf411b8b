package com.dorlaren.customer.data

/**
 * Normalized store card.
 */
data class StoreCardModel(
    val id: String,
    val name: String,
    val storeType: String,
    val isOpen: Boolean,
    val hoursKnown: Boolean,
    val opensAtTime: String?,
    val deliveryFeeMinor: Long?,
    val minOrderMinor: Long?,
    val currency: String,
    val outsideServiceArea: Boolean,
    val deliveryPaused: Boolean,
    val logo: CardImage?,
    val cover: CardImage?,
    val rating: StoreRating? = null,
    val storeTownName: String? = null,
    val distanceM: Int? = null,
) {
    /** True only when the opening hours are known and the store is not open. */
    val looksClosed: Boolean get() = hoursKnown && !isOpen
}
