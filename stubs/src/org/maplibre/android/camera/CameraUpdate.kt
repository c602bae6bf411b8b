// Stand-in for MapLibre Android's CameraUpdate and CameraUpdateFactory
// (org.maplibre.android:android-sdk): the two updates core/map makes.
package org.maplibre.android.camera

import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

/** A camera change, resolved against the map's current camera when applied. */
fun interface CameraUpdate {
    fun getCameraPosition(mapLibreMap: MapLibreMap): CameraPosition?
}

object CameraUpdateFactory {
    /** Moves the centre to [latLng], keeping the current zoom. */
    @JvmStatic
    fun newLatLng(latLng: LatLng): CameraUpdate =
        CameraUpdate { map -> CameraPosition(latLng, map.cameraPosition.zoom) }

    /** Moves the centre to [latLng] at [zoom]. */
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Double): CameraUpdate =
        CameraUpdate { CameraPosition(latLng, zoom) }
}
