/*
 * Serializable record of an order id and an optional window end, kept as a raw String that
 * defaults to null when absent.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class ReviewInvitation(val order_id: String, val window_ends_at: String? = null)
