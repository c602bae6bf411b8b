package com.dorlaren.core.update

/** Update manifest values read by [AppUpdateEvaluator]. */
interface AppUpdateManifest {
    /**
     * A null version code never triggers an update in AppUpdateEvaluator.
     */
    val latestVersionCode: Int?
    val minSupportedVersionCode: Int?
    val downloadUrl: String?
    val whatsNew: String?
    val isAvailable: Boolean
}
