package com.dorlaren.core.position

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat

/** The app's PositionProvider: the device's last known location from Android's LocationManager. */
class LocationManagerPositionProvider(private val context: Context) : PositionProvider {
    override fun hasPermission(): Boolean =
        PRECISE_POSITION_PERMISSIONS.any {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    @Suppress("MissingPermission")
    override suspend fun locate(precise: Boolean): PositionResult {
        if (!hasPermission()) return PositionResult.Unavailable
        val manager = context.getSystemService(LocationManager::class.java) ?: return PositionResult.Unavailable
        // A precise fix prefers GPS; either way the freshest known fix of the enabled providers wins.
        val providers =
            if (precise) listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            else listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
        val fix =
            providers
                .filter { manager.isProviderEnabled(it) }
                .mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
                ?: return PositionResult.Unavailable
        return PositionResult.Found(fix.latitude, fix.longitude)
    }
}
