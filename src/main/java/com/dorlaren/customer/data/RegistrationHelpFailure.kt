package com.dorlaren.customer.data

/**
 * The ways a registration help request can fail, kept distinct so each can be
 * presented differently.
 */
sealed interface RegistrationHelpFailure {
    /** The request was rejected as invalid, with optional per-field messages. */
    data class Invalid(val message: String?, val fieldMessages: Map<String, String>) :
        RegistrationHelpFailure

    /** Too many requests — wait [retryAfterSeconds], when given, then try again. */
    data class RateLimited(val message: String?, val retryAfterSeconds: Int?) :
        RegistrationHelpFailure

    /** The request could not be sent. */
    data object SendFailed : RegistrationHelpFailure
}
