package com.dorlaren.customer.data

/** An order's status, by its wire code; codes this app does not know read as [Unknown]. */
enum class OrderStatus(
    val wire: String,
    /** Still under way: listed with the active orders, and tracking keeps polling it. */
    val active: Boolean,
    /** The customer may still cancel it (only while the store has not answered). */
    val canCancel: Boolean = false,
    /** It ended without reaching the customer. */
    val endedWithoutDelivery: Boolean = false,
) {
    PendingMerchant("pending_merchant", active = true, canCancel = true),
    Accepted("accepted", active = true),
    Preparing("preparing", active = true),
    ReadyForPickup("ready_for_pickup", active = true),
    OutForDelivery("out_for_delivery", active = true),
    Delivered("delivered", active = false),
    Closed("closed", active = false),
    CancelledByCustomer("cancelled_by_customer", active = false, endedWithoutDelivery = true),
    CancelledByMerchant("cancelled_by_merchant", active = false, endedWithoutDelivery = true),
    ExpiredNoResponse("expired_no_response", active = false, endedWithoutDelivery = true),
    Objected("objected", active = false),
    Disputed("disputed", active = false),

    /** A code this app does not know; it reads as awaiting the store, but offers no cancel. */
    Unknown("", active = true);

    /** Nothing more will happen that the tracking page should poll for. */
    val terminal: Boolean get() = !active

    companion object {
        /** Unknown or null codes give [Unknown]. */
        fun fromWire(code: String?): OrderStatus =
            entries.firstOrNull { it != Unknown && it.wire == code } ?: Unknown
    }
}
