package com.dorlaren.customer.data

/** The cancel request was refused; [reason] tells why. */
class TrackingCancelRefusedException(val reason: Reason) : Exception() {
    /**
     * The exception carries no message, so callers branch on reason.
     */
    enum class Reason { NotPending, OrderNotFound }
}
