/*
 * Groups one address's fields; coordinates may be null.
 */
package com.dorlaren.customer.data

import com.dorlaren.core.map.Coordinates

data class AddressInput(
    val townId: String,
    val coordinates: Coordinates?,
    val landmark: String,
    val phone: String,
    val street: String,
    val label: String,
    val isDefault: Boolean,
) {
    /**
     * Prints only the town id, leaving phone, street and the other fields out.
     */
    override fun toString() = "AddressInput(town=$townId)"
}
