package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/** Registration help response carrying the id of the created request. */
@Serializable
data class RegistrationHelpResponse(
    val request_id: String,
) {
    /**
     * Gives the same text as the generated data-class toString.
     */
    override fun toString(): String = "RegistrationHelpResponse(request_id=$request_id)"
}
