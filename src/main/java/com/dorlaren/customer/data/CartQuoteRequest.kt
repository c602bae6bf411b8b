package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/** Request body summarising the cart under a specific fulfilment + destination. */
@Serializable
data class CartQuoteRequest(
    val fulfilment_method: String,
    val address_id: String? = null,
    val town_id: String? = null,
)
