/*
 * Holds one complaint decoded by kotlinx.serialization; every field but id has a default, so a
 * missing status decodes as "open", which isOpen counts as open unless withdrawn.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class ComplaintResponse(
    val id: String,
    val order_id: String = "",
    val category: String = "",
    val text: String? = null,
    val status: String = "open",
    val outcome: String? = null,
    val decision_summary: String? = null,
    val withdrawn: Boolean = false,
    val created_at: String = "",
    val reopen_deadline_at: String? = null,
    val photos: List<ImageSummary> = emptyList(),
    val messages: List<ComplaintMessageResponse> = emptyList(),
) {
    /**
     * Prints only id and status, so logging a complaint leaves out its text, messages and photos.
     */
    override fun toString(): String = "ComplaintResponse(id=$id, status=$status)"
}
