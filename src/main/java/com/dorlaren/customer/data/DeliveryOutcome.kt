package com.dorlaren.customer.data

/**
 * The result of one delivery-decision check.
 */
sealed interface DeliveryOutcome {
    /** A serviceable town: the model to drive the cart's minimum and totals, strip, and hints. */
    data class Ready(val model: CheckoutDeliveryModel) : DeliveryOutcome

    /** No matching town was found. */
    data object NotFound : DeliveryOutcome

    /** The session could not be established. */
    data object SessionEnded : DeliveryOutcome
}
