// Stand-in for MapLibre Android (org.maplibre.android:android-sdk), whose native renderer can't
// load on the JVM: the members core/map calls, drawing no tiles.
package org.maplibre.android

import android.content.Context

/** The MapLibre entry point: must exist before a MapView is created. */
class MapLibre private constructor() {
    companion object {
        @Volatile
        private var instance: MapLibre? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MapLibre =
            instance ?: MapLibre().also { instance = it }

        /** Whether getInstance has run, which a MapView checks on creation. */
        internal fun hasInstance(): Boolean = instance != null
    }
}
