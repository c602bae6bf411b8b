package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/** Email confirmation body; [toString] leaves out the email and the code. */
@Serializable
data class MeEmailRequest(
    val email: String,
    val code: String,
    val request_id: String,
) {
    /**
     * Prints only request_id, so the email and code never appear here.
     */
    override fun toString(): String = "MeEmailRequest(request=$request_id)"
}
