/*
 * Serializable town entry with a Long delivery fee; is_active defaults to true when the input
 * omits it.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class ServiceTownResponse(
    val town_id: String,
    val delivery_fee_minor: Long,
    val is_active: Boolean = true,
)
