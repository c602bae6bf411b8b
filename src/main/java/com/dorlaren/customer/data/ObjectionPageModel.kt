/*
 * Per-order objection state: store order number, object and withdraw flags, and an optional
 * deadline.
 */
package com.dorlaren.customer.data

data class ObjectionPageModel(
    val orderId: String,
    val storeOrderNumber: Int,
    val canObject: Boolean,
    val canWithdraw: Boolean,
    val deadline: WallTime?,
)
