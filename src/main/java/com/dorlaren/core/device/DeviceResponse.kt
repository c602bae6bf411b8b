/*
 * Serializable device record where every field but id has a default, so input lacking them still
 * decodes.
 */
package com.dorlaren.core.device

import kotlinx.serialization.Serializable

@Serializable
data class DeviceResponse(
    val id: String,
    val platform: String = DEVICE_PLATFORM,
    val app_version: String = "",
    val preferred_language: String = "ar",
    val created_at: String = "",
    val updated_at: String = "",
)
