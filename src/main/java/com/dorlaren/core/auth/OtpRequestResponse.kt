/*
 * Serializable holder for an OTP request id plus its resend and expiry delays, in seconds.
 */
package com.dorlaren.core.auth

import kotlinx.serialization.Serializable

@Serializable
data class OtpRequestResponse(
    val request_id: String,
    val resend_after_seconds: Int,
    val expires_in_seconds: Int,
)
