package com.dorlaren.customer.data

/**
 * What the checkout steps of one cart have gathered so far. Each step writes its part only once
 * the server has accepted it, so going back to a step restores the earlier choice.
 */
class CheckoutDraft {
    /** The email the checkout code was sent to. */
    var email: String? = null

    /** The pending code request, or null before one was made. */
    var otpRequestId: String? = null

    /** Epoch millis from which another code may be requested. */
    var otpResendAvailableAt: Long? = null

    var customerName: String? = null
    var customerPhone: String? = null

    /** The note for the store; null when blank. */
    var note: String? = null

    /** "delivery" or "pickup", once the delivery step was accepted. */
    var fulfilment: String? = null

    /** The delivery address; null for pickup. */
    var addressId: String? = null

    /** Leaves the contact details and note out of logs. */
    override fun toString(): String = "CheckoutDraft(fulfilment=$fulfilment)"
}
