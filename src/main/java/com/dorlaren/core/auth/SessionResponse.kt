/*
 * Describes a session's id, kind, region and timestamps as a serializable record.
 */
package com.dorlaren.core.auth

import kotlinx.serialization.Serializable

/**
 * Both expiry fields default to null, so input that lacks them still decodes.
 */
@Serializable data class SessionResponse(
    val id: String,
    val kind: String,
    val region_id: String,
    val created_at: String,
    val last_seen_at: String,
    val idle_expires_at: String? = null,
    val absolute_expires_at: String? = null,
)
