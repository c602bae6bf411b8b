/*
 * Serializable list of permission strings; when the field is absent, it decodes to an empty list.
 */
package com.dorlaren.core.auth

import kotlinx.serialization.Serializable

@Serializable
data class SessionInfoResponse(
    val permissions: List<String> = emptyList(),
)
