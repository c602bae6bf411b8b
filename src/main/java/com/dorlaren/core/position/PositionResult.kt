/*
 * Location lookup outcome: coordinates when found, otherwise the Unavailable marker.
 */
package com.dorlaren.core.position

sealed interface PositionResult {
    data class Found(val latitude: Double, val longitude: Double) : PositionResult
    data object Unavailable : PositionResult
}
