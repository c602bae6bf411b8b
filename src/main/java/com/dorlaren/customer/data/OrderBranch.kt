package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * Both fields have defaults, so decoding succeeds when id or phone is missing.
 */
@Serializable
data class OrderBranch(
    val id: String = "",
    val phone: String? = null,
) {
    // The phone number is left out of the string form.
    override fun toString(): String = "OrderBranch(id=$id)"
}
