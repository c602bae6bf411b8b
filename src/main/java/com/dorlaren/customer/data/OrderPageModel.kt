package com.dorlaren.customer.data

/** The order page's model: the detail aggregate plus the review display-state. */
data class OrderPageModel(
    val order: OrderDetailModel,
    val review: ReviewState,
    /** Whether the order has an open complaint. */
    val hasOpenComplaint: Boolean,
)
