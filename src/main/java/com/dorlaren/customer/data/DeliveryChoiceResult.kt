package com.dorlaren.customer.data

/** Outcome of resolving the "pick delivery vs. pickup" choice. */
sealed interface DeliveryChoiceResult {
    /**
     * The chosen option went through with nothing more to pick.
     */
    data object Accepted : DeliveryChoiceResult

    /** Another address has to be picked. */
    data object ChooseAddress : DeliveryChoiceResult

    /** Delivery is currently paused. */
    data object DeliveryPaused : DeliveryChoiceResult

    /** The session has ended. */
    data object SessionEnded : DeliveryChoiceResult

    /**
     * serverMessage may be null, so callers need their own fallback text.
     */
    data class Failed(val serverMessage: String?, val weakConnection: Boolean) : DeliveryChoiceResult
}
