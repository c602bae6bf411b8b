package com.dorlaren.customer.ui.checkout

/**
 * Per-field error ids for the review step's name and phone fields; `null` when the
 * field has no error.
 */
data class ReviewFieldErrors(val name: Int? = null, val phone: Int? = null) {
    /**
     * True when either field has an error id.
     */
    val any: Boolean get() = name != null || phone != null
}
