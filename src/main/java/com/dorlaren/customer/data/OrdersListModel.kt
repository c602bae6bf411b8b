package com.dorlaren.customer.data

/** The Orders tab: the orders still under way and the past ones, each in the server's order. */
data class OrdersListModel(
    val active: List<OrderCardModel>,
    val past: List<OrderCardModel>,
    val currency: String,
)
