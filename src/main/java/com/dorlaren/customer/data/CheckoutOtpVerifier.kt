package com.dorlaren.customer.data

/**
 * Exchanges a checkout OTP for a customer session.
 *
 * The request carries the checkout `request_id`, whether the terms were accepted, and the guest
 * cart ids to merge (omitted when there are none).
 */
internal class CheckoutOtpVerifier(
    private val repository: CustomerRepository,
    private val requestId: String,
    private val termsAccepted: Boolean,
    private val guestCartIds: List<String>,
) {
    /**
     * target is sent as email and code as code. The other fields are fixed per instance, so
     * calls differ only in these two.
     */
    suspend operator fun invoke(target: String, code: String): CustomerSigninResponse =
        repository.api.verifyOtp(
            CustomerVerifyRequest(
                email = target,
                code = code,
                request_id = requestId,
                terms_accepted = termsAccepted,
                // An empty list is sent as null.
                guest_cart_ids = guestCartIds.ifEmpty { null },
            ),
        )
}
