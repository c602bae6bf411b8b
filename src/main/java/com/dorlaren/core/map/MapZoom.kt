package com.dorlaren.core.map

/**
 * level is the camera zoom: Placed 16.0, TownCenter 13.0.
 */
enum class MapZoom(val level: Double) {
    /** Zoom for a placed point. */
    Placed(PLACED_POINT_ZOOM),

    /** Zoom for a town centre. */
    TownCenter(TOWN_CENTER_ZOOM),
}
