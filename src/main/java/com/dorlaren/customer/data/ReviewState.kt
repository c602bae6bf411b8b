/*
 * Pairs whether a review may be written with any existing review.
 */
package com.dorlaren.customer.data

data class ReviewState(
    val canReview: Boolean,
    val existing: ReviewResponse? = null
)
