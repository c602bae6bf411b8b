/*
 * Request body for creating a complaint, serialized by kotlinx.serialization with category and
 * text fields.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class ComplaintCreateRequest(
    val category: String,
    val text: String,
) {
    /** Leaves the complaint text out. */
    override fun toString(): String = "ComplaintCreateRequest(category=$category)"
}
