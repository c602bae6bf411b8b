package com.dorlaren.core.update

/** Outcome of comparing the running build's versionCode to the manifest. */
sealed interface AppUpdateStatus {
    /**
     * Also returned for timeouts, fetch failures and unusable manifests.
     */
    data object UpToDate : AppUpdateStatus
    data class UpdateAvailable(val downloadUrl: String, val whatsNew: String?) : AppUpdateStatus
    data class UpdateRequired(val downloadUrl: String) : AppUpdateStatus
}
