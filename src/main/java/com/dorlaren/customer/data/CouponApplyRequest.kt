package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/** Request body carrying a coupon code. */
@Serializable
data class CouponApplyRequest(val code: String)
