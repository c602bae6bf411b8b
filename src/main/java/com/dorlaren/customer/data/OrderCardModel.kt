/*
 * Immutable holder for one order's store, status, optional creation time, total, line items and
 * cancel flag.
 */
package com.dorlaren.customer.data

data class OrderCardModel(
    val id: String,
    val storeId: String,
    val storeName: String,
    val storeOrderNumber: Int,
    val status: OrderStatus,
    val createdAt: WallTime?,
    val totalMinor: Long,
    val items: List<OrderLine>,
    val canCancel: Boolean,
)
