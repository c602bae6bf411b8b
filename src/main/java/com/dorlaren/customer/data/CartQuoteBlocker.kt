package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/** One reason the cart quote is blocked. */
@Serializable
data class CartQuoteBlocker(
    val code: String,
    val message: String,
    val field: String? = null,
)
