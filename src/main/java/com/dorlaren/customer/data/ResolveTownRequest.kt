/*
 * Serializable payload of a region id and a Coordinates value, whose snake_case property names
 * become the serialized keys.
 */
package com.dorlaren.customer.data

import com.dorlaren.core.map.Coordinates
import kotlinx.serialization.Serializable

@Serializable
data class ResolveTownRequest(val region_id: String, val coordinates: Coordinates)
