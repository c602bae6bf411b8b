package com.dorlaren.customer.ui.address

import com.dorlaren.core.map.Coordinates
import com.dorlaren.core.map.MapZoom

/**
 * UI state of the map point picker.
 */
data class PointPickerState(
    /** False before the tray has ever been opened. */
    val open: Boolean = false,
    /** The point the map is currently centred on and where the pin sits; null when there is no
     * usable anchor yet. */
    val focus: Coordinates? = null,
    /** How close [focus] is zoomed in; see [MapZoom]. */
    val focusZoom: MapZoom = MapZoom.Placed,
    /** Where the customer actually dropped the pin themselves; null until they do. */
    val moved: Coordinates? = null,
    /** The map failed to initialize or to load. */
    val mapFailed: Boolean = false,
    /** Bumped before each fresh attempt to load the map. */
    val mapAttempt: Int = 0,
    /** A location fix is in flight. */
    val locating: Boolean = false,
    /** The most recent location attempt failed. */
    val locateFailed: Boolean = false,
    /** Access to the device's location was denied. */
    val permissionDenied: Boolean = false,
) {
    /**
     * Whether [focus] is only a rough town-centre guess rather than a specific spot: the map has
     * not failed, the customer has not dropped the pin yet and [focusZoom] is
     * [MapZoom.TownCenter].
     */
    val isApproximate: Boolean
        get() = !mapFailed && focus != null && moved == null &&
            focusZoom == MapZoom.TownCenter
}
