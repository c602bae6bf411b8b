package com.dorlaren.core.network

import kotlinx.serialization.json.JsonObject

/**
 * A handled failure from the service: the machine `code` to branch on, an optional human-readable
 * `message`, and the envelope's raw JSON `error` OBJECT, so a caller can read the specifics `code`
 * alone cannot carry.
 */
data class ApiErrorDetails(
    val code: String?,
    val message: String?,
    val envelope: JsonObject,
    /** The server's per-request correlation id (`request_id`), when it sent one. */
    val requestId: String? = null,
)
