// Stand-in for MapLibre Android's LatLng (org.maplibre.android:android-sdk): a point in degrees.
package org.maplibre.android.geometry

/** A geographic point; like MapLibre's, a latitude outside ±90 or a non-finite longitude is refused. */
class LatLng(latitude: Double, longitude: Double) {
    val latitude: Double
    val longitude: Double

    init {
        require(!latitude.isNaN() && latitude in -90.0..90.0) { "latitude must be between -90 and 90" }
        require(longitude.isFinite()) { "longitude must be a finite number" }
        this.latitude = latitude
        this.longitude = longitude
    }

    override fun equals(other: Any?): Boolean =
        other is LatLng && other.latitude == latitude && other.longitude == longitude

    override fun hashCode(): Int = 31 * latitude.hashCode() + longitude.hashCode()

    override fun toString(): String = "LatLng [latitude=$latitude, longitude=$longitude]"
}
