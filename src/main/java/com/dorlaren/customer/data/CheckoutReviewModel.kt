/*
 * Gathers one checkout review into a single immutable value: store status, items, fulfilment
 * details, money amounts and checkout blockers.
 */
package com.dorlaren.customer.data

/**
 * Data class equality and copy apply; only deliveryFeeMinor among the amounts is nullable.
 */
data class CheckoutReviewModel(
    val storeName: String,
    val isOpenNow: Boolean,
    val items: List<ReviewItemModel>,
    val fulfilment: String,
    val addressLandmark: String?,
    val addressTownName: String?,
    val addressPhone: String?,
    val pickupLandmark: String?,
    val itemsTotalMinor: Long,
    val discountTotalMinor: Long,
    val couponDiscountMinor: Long,
    val appliedCouponCode: String?,
    val deliveryFeeMinor: Long?,
    val totalMinor: Long,
    val currency: String,
    val canCheckout: Boolean,
    val blockerMessages: List<String>,
    val expectedTotalMinor: Long,
)
