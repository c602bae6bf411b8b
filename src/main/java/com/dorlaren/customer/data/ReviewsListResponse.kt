/*
 * Serializable wrapper whose items field carries a list of review responses.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class ReviewsListResponse(
    val items: List<ReviewResponse>,
)
