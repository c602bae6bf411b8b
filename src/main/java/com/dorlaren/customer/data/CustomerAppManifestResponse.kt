/*
 * Deserializes the customer app-update manifest, whose snake_case property names match the JSON
 * keys, and exposes it as an AppUpdateManifest by forwarding those fields to the interface's
 * properties.
 */
package com.dorlaren.customer.data

import com.dorlaren.core.update.AppUpdateManifest
import kotlinx.serialization.Serializable

@Serializable
data class CustomerAppManifestResponse(
    val available: Boolean,
    val version_name: String? = null,
    val version_code: Int? = null,
    val min_supported_version_code: Int? = null,
    val store_url: String? = null,
) : AppUpdateManifest {
    override val isAvailable: Boolean
        get() = available

    override val latestVersionCode: Int?
        get() = version_code

    override val minSupportedVersionCode: Int?
        get() = min_supported_version_code

    override val downloadUrl: String?
        get() = store_url

    /**
     * Always null, because this response carries no release notes.
     */
    override val whatsNew: String?
        get() = null
}
