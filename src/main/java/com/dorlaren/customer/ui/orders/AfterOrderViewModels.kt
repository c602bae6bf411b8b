package com.dorlaren.customer.ui.orders

/**
 * Lower and upper star bounds for a review rating.
 */
const val REVIEW_STARS_MIN = 1
const val REVIEW_STARS_MAX = 5

/** Raised once a review or an objection has been saved. */
data object Saved
