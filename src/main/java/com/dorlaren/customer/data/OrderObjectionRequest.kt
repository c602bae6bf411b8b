package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * Request body for an objection: category is required, the note optional.
 */
@Serializable
data class OrderObjectionRequest(
    val category: String,
    val note: String? = null,
) {
    // The free-text note is left out of the string form.
    override fun toString(): String = "OrderObjectionRequest(category=$category)"
}
