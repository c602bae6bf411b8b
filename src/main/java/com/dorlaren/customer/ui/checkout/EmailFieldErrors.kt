package com.dorlaren.customer.ui.checkout

/** Field-scoped validation errors for the email step. */
data class EmailFieldErrors(
    val email: Int? = null,
    val phone: Int? = null,
    val name: Int? = null,
) {
    /**
     * True when any field has an error. All-null errors mean the step passes.
     */
    val any: Boolean get() = email != null || phone != null || name != null
}
