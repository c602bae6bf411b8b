/*
 * Holds the text of a review reply in a single field, and kotlinx.serialization can encode and
 * decode it.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class ReviewReplyResponse(
    val text: String,
)
