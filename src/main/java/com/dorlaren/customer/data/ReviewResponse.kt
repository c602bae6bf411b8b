/*
 * Models one decoded review: when order_id, text, reply, tags or created_at are missing, they fall
 * back to null, an empty list or an empty string.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class ReviewResponse(
    val id: String,
    val order_id: String? = null,
    val stars: Int,
    val text: String? = null,
    val author_display: String,
    val reply: ReviewReplyResponse? = null,
    val tags: List<ReviewTagResponse> = emptyList(),
    val created_at: String = ""
)
