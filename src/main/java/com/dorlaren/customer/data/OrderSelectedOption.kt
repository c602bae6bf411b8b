/*
 * Serializable chosen option; label is required, while id and extra amount have defaults.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class OrderSelectedOption(
    val id: String = "",
    val label: String,
    val extra_amount_minor: Long = 0
)
