/*
 * Holds one order's review page state: store details, review eligibility, an optional existing
 * review, the selectable tags and a tag limit.
 */
package com.dorlaren.customer.data

data class ReviewPageModel(
    val orderId: String,
    val storeName: String,
    val storeOrderNumber: Int,
    val canReview: Boolean,
    val existing: ReviewResponse?,
    val tagChoices: List<ReviewTagResponse>,
    val maxTags: Int,
)
