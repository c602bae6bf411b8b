/*
 * Maps a manifest and the running versionCode to a status: an unavailable manifest or a missing or
 * blank download URL means up to date, and otherwise the minimum and latest codes are compared in
 * turn.
 */
package com.dorlaren.core.update

/** Turns a manifest + the running build's versionCode into an update decision. */
object AppUpdateEvaluator {

    fun evaluate(currentVersionCode: Int, manifest: AppUpdateManifest): AppUpdateStatus {
        val downloadUrl = manifest.downloadUrl
        if (!manifest.isAvailable) return AppUpdateStatus.UpToDate
        if (downloadUrl.isNullOrBlank()) return AppUpdateStatus.UpToDate
        return when {
            // The minimum is checked first, so version 3 with minimum 5 and latest 7 gives
            // UpdateRequired; a null bound never matches.
            manifest.minSupportedVersionCode?.let { currentVersionCode < it } == true ->
                AppUpdateStatus.UpdateRequired(downloadUrl)
            manifest.latestVersionCode?.let { currentVersionCode < it } == true ->
                AppUpdateStatus.UpdateAvailable(downloadUrl, manifest.whatsNew)
            else -> AppUpdateStatus.UpToDate
        }
    }
}
