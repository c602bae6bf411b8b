// Stand-in for MapLibre Android's Style (org.maplibre.android:android-sdk): the stand-in map loads
// no style sheet or tiles, so a style holds nothing.
package org.maplibre.android.maps

/** A loaded map style. */
class Style internal constructor() {
    /** Called once the style set through MapLibreMap.setStyle has loaded. */
    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }
}
