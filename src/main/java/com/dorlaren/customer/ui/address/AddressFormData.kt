package com.dorlaren.customer.ui.address

import com.dorlaren.core.map.Coordinates
import com.dorlaren.customer.data.TownResponse

/** The form's reference data: the town list plus where the map should start. */
data class AddressFormData(
    val towns: List<TownResponse>,
    val startCenter: Coordinates?,
    val startIsPlaced: Boolean = false,
)
