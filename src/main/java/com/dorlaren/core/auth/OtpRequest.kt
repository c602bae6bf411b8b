/*
 * Serializable payload carrying an email, region, purpose and optional language; property names
 * serve as serialized keys.
 */
package com.dorlaren.core.auth

import kotlinx.serialization.Serializable

@Serializable
data class OtpRequest(
    val email: String,
    val region_id: String,
    val purpose: String,
    val preferred_language: String? = null
)
