// Stand-in for MapLibre Android's OnMapReadyCallback (org.maplibre.android:android-sdk).
package org.maplibre.android.maps

/** Receives the map once MapView.getMapAsync has it ready. */
fun interface OnMapReadyCallback {
    fun onMapReady(mapLibreMap: MapLibreMap)
}
