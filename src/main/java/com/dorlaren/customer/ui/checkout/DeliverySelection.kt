package com.dorlaren.customer.ui.checkout

/** Fulfilment mode and selected address id for the delivery step. */
data class DeliverySelection(
    val fulfilment: String? = null,
    val addressId: String? = null,
)
