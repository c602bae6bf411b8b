package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * Only stars is required; text and tag_ids default to null.
 */
@Serializable
data class ReviewWriteRequest(val stars: Int, val text: String? = null, val tag_ids: List<String>? = null) {
    // Leaves out the review text and shows only how many tags were chosen.
    override fun toString(): String = "ReviewWriteRequest(stars=$stars, tags=${tag_ids?.size})"
}
