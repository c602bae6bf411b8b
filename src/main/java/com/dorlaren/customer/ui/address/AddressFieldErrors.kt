package com.dorlaren.customer.ui.address

/** Client-side validation errors for the landmark and phone fields. */
data class AddressFieldErrors(
    val landmark: Int? = null,
    val phone: Int? = null,
) {
    /**
     * Any non-null entry counts as an error, whatever its value.
     */
    val any get() = landmark != null || phone != null
}
