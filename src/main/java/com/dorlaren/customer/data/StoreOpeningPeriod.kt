/*
 * Holds one weekday's opening and closing times, serializable with kotlinx.serialization.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * Serialized keys are the snake_case property names exactly.
 */
@Serializable
data class StoreOpeningPeriod(
    val weekday: Int,
    val opens_at: String,
    val closes_at: String
)
