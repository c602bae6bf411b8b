// Stand-in for MapLibre Android's UiSettings (org.maplibre.android:android-sdk): the one setting
// core/map changes.
package org.maplibre.android.maps

/** The map's on-screen controls. */
class UiSettings internal constructor() {
    private var attributionEnabled = true

    fun setAttributionEnabled(enabled: Boolean) {
        attributionEnabled = enabled
    }
}
