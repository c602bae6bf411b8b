/*
 * Result of loading a review page: either Found, which wraps the page model, or NotFound, which
 * carries no data.
 */
package com.dorlaren.customer.data

sealed interface ReviewPageOutcome {
    data class Found(val page: ReviewPageModel) : ReviewPageOutcome
    data object NotFound : ReviewPageOutcome
}
