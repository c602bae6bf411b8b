/*
 * Holds one customer address for kotlinx.serialization, where coordinates, landmark and phone are
 * required.
 */
package com.dorlaren.customer.data

import com.dorlaren.core.map.Coordinates
import kotlinx.serialization.Serializable

/**
 * Input may omit defaulted fields: street, building_no and label then become null, is_default
 * false and point_source POINT_SOURCE_MAP.
 */
@Serializable data class AddressResponse(
    val id: String,
    val town_id: String,
    val coordinates: Coordinates,
    val landmark: String,
    val phone: String,
    val street: String? = null,
    val building_no: String? = null,
    val label: String? = null,
    val is_default: Boolean = false,
    val point_source: String = POINT_SOURCE_MAP,
) {
    // Only the id is printed.
    override fun toString(): String = "AddressResponse(id=$id)"
}
