/*
 * Holds one store's display and ordering data as an immutable value: flags for opening, pausing
 * and delivery, optional fee and minimum amounts as Long, opening days, rating and delivery towns.
 * The two phone fields satisfy StorePhones.
 */
package com.dorlaren.customer.data

/**
 * equals, hashCode and copy cover only constructor properties, so looksClosed is recomputed on
 * each read; with hoursKnown false it yields false even when isOpenNow is false.
 */
data class StoreModel(
    val id: String,
    val name: String,
    val shortDescription: String?,
    val storeTypeName: String,
    val logo: CardImage?,
    val cover: CardImage?,
    val isOpenNow: Boolean,
    val hoursKnown: Boolean,
    val isPaused: Boolean,
    val pauseReasonLabel: String?,
    val pauseExpectedReturnDate: String?,
    val nextOpensAtTime: String?,
    val nextOpensAtWeekday: Int?,
    val deliversToTown: Boolean,
    val deliveryPaused: Boolean,
    val deliveryFeeMinor: Long?,
    val freeDeliveryAboveMinor: Long?,
    val minOrderMinor: Long?,
    val acceptsPickup: Boolean,
    val acceptsDelivery: Boolean,
    val currency: String,
    val landmark: String?,
    val mapUrl: String?,
    val openingDays: List<OpeningDayModel>,
    val ratingAverage: Double?,
    val ratingCount: Int,
    val otherDeliveryTowns: List<DeliveryTownRow>,
    val acceptsOrders: Boolean,
    override val callPhone: String?,
    override val phone: String?,
) : StorePhones {
    /**
     * True when opening hours are known and the store isn't open now.
     * Does not take [isPaused] into account.
     */
    val looksClosed: Boolean get() = hoursKnown && !isOpenNow
}
