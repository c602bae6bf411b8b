package com.dorlaren.customer.ui.orders

/**
 * The defaults describe a link that is still valid with no replacement URL.
 */
data class TrackingLinkState(
    val revoked: Boolean = false,
    val newUrl: String? = null,
) {
    /** A tracking URL acts as a bearer token, so only its presence is shown. */
    override fun toString(): String = "TrackingLinkState(revoked=$revoked, hasNewUrl=${newUrl != null})"
}
