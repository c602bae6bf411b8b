package com.dorlaren.core.position

import android.Manifest

/** Resolves the device's current location. */
interface PositionProvider {
    fun hasPermission(): Boolean

    /**
     * Non-precise unless the caller passes true.
     */
    suspend fun locate(precise: Boolean = false): PositionResult
}

/**
 * Coarse only; the locate action requests fine and coarse together.
 */
const val POSITION_PERMISSION = Manifest.permission.ACCESS_COARSE_LOCATION

// Fine and coarse are requested together; the user may grant either one.
val PRECISE_POSITION_PERMISSIONS: Array<String> = arrayOf(
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION,
)
