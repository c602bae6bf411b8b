/*
 * Serializable latitude and longitude pair, in degrees, identifying one map point.
 */
package com.dorlaren.core.map

import kotlinx.serialization.Serializable

@Serializable
data class Coordinates(
    val latitude: Double,
    val longitude: Double,
)
