/*
 * Serializable body that carries an email, a code and a request id, with optional terms acceptance
 * and guest cart ids.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class CustomerVerifyRequest(
    val email: String,
    val code: String,
    val request_id: String,
    val terms_accepted: Boolean? = null,
    val guest_cart_ids: List<String>? = null,
) {
    /**
     * Only request_id appears in the string form, so the email and code stay out of it.
     */
    override fun toString() = "CustomerVerifyRequest(request=$request_id)"
}
