/*
 * Shared map constants, a normaliser keeping coordinates inside valid degree ranges, and a builder
 * for an OpenStreetMap link that marks a point.
 */
package com.dorlaren.core.map

internal const val MAP_READY_TIMEOUT_MS = 15_000L

/** Duration of the camera move, in milliseconds. */
internal const val CAMERA_MOVE_DURATION_MS = 300

private const val MAX_LATITUDE = 90.0
private const val MAX_LONGITUDE = 180.0
private const val FULL_TURN_DEGREES = 360.0

/** Latitude clamped to ±90 and longitude wrapped into -180..180. */
internal fun Coordinates.wrapped(): Coordinates = Coordinates(
    latitude = latitude.coerceIn(-MAX_LATITUDE, MAX_LATITUDE),
    longitude = if (longitude in -MAX_LONGITUDE..MAX_LONGITUDE) {
        // In-range longitudes pass through unchanged; otherwise 190 gives ((370 % 360) + 360) %
        // 360 - 180 = -170, the added full turn keeping negative remainders positive.
        longitude
    } else {
        (((longitude + MAX_LONGITUDE) % FULL_TURN_DEGREES) + FULL_TURN_DEGREES) % FULL_TURN_DEGREES -
            MAX_LONGITUDE
    },
)

internal const val PLACED_POINT_ZOOM: Double = 16.0

internal const val TOWN_CENTER_ZOOM: Double = 13.0

internal const val OPENFREEMAP_STYLE_URL = "https://tiles.openfreemap.org/styles/liberty"

private const val OPENSTREETMAP_POINT_URL = "https://www.openstreetmap.org/"

/**
 * Puts the point in both the marker query and the map fragment, the fragment fixing zoom 16.
 */
internal fun openStreetMapPointUrl(point: Coordinates): String = buildString {
    append(OPENSTREETMAP_POINT_URL)
    append("?mlat=")
    append(point.latitude)
    append("&mlon=")
    append(point.longitude)
    append("#map=16/")
    append(point.latitude)
    append('/')
    append(point.longitude)
}
