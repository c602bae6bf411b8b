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
    /** 订单没了。 */
    data object NotFound : ReviewOutcome
    /** 会话失效。 */
    data object SessionEnded : ReviewOutcome
}
