package com.dorlaren.customer.ui.address

import com.dorlaren.core.map.Coordinates
import com.dorlaren.customer.ui.checkout.UiText

/** Everything the form holds. Pure. */
data class AddressFormState(
    val townId: String? = null,
    val landmark: String = "",
    val phone: String = "",
    /** Optional. */
    val street: String = "",
    val label: String = "",
    val isDefault: Boolean = false,
    /** The pinned coordinates (`null` = nothing pinned yet). */
    val point: Coordinates? = null,
    val errors: AddressFieldErrors = AddressFieldErrors(),
    val failure: UiText? = null,
    val busy: Boolean = false,
    val detectingTown: Boolean = false,
) {
    // Only the busy flag is printed; the field contents stay out of the string.
    override fun toString() = "AddressFormState(busy=$busy)"
}
