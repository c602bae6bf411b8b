// Stand-in for MapLibre Android's CameraPosition (org.maplibre.android:android-sdk): target and zoom
// only, as core/map uses no tilt or bearing.
package org.maplibre.android.camera

import org.maplibre.android.geometry.LatLng

/** Where the camera looks: [target] (null when unset) at [zoom]. */
class CameraPosition internal constructor(
    @JvmField val target: LatLng?,
    @JvmField val zoom: Double,
) {
    class Builder {
        private var target: LatLng? = null
        // Negative means unset, as in MapLibre; the map then keeps its own zoom.
        private var zoom: Double = -1.0

        fun target(location: LatLng?): Builder = apply { target = location }

        fun zoom(zoom: Double): Builder = apply { this.zoom = zoom }

        fun build(): CameraPosition = CameraPosition(target, zoom)
    }

    override fun toString(): String = "Target: $target, Zoom:$zoom"
}
