package com.dorlaren.customer.data

/** A selectable service town with its delivery fee. */
data class DeliveryTownRow(
    val id: String,
    val name: String,
    val feeMinor: Long,
)
