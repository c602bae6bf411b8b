/*
 * Serializable payload for registering a device; platform defaults to DEVICE_PLATFORM.
 */
package com.dorlaren.core.device

import kotlinx.serialization.Serializable

@Serializable
data class DeviceRegisterRequest(
    val device_token: String,
    val platform: String = DEVICE_PLATFORM,
    val app_version: String,
    val preferred_language: String,
) {
    /**
     * Printed text leaves out device_token and preferred_language.
     */
    override fun toString(): String =
        "DeviceRegisterRequest(platform=$platform, version=$app_version)"
}
