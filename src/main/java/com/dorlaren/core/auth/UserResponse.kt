/*
 * Models a user record decoded from serialized data, with snake_case property names matching the
 * input keys directly.
 */
package com.dorlaren.core.auth

import kotlinx.serialization.Serializable

/**
 * Decoding fails if any field without a default is absent from the input.
 */
@Serializable
data class UserResponse(
    val id: String,
    val name: String? = null,
    val email: String? = null,
    val phone_masked: String? = null,
    val preferred_language: String,
    val account_type: String,
    val region_id: String,
    val status: String,
    val selected_town_id: String? = null,
)
