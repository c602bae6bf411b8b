package com.dorlaren.customer.data

/**
 * Sealed, so an exhaustive when must handle all four outcomes.
 */
sealed interface ReviewOutcome {
    data class Ready(
        val model: CheckoutReviewModel,
        val address: AddressResponse?,
    ) : ReviewOutcome
    data object BackToDelivery : ReviewOutcome
    /** The order is gone. */
    data object NotFound : ReviewOutcome
    /** The session has ended. */
    data object SessionEnded : ReviewOutcome
}
