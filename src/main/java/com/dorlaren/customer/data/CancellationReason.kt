/*
 * Pairs each cancellation reason with the string code it travels as, and looks a reason back up
 * from such a code.
 */
package com.dorlaren.customer.data

/** The machine codes for an order cancellation reason. */
enum class CancellationReason(val wire: String) {
    OutOfStock("out_of_stock"),
    OutsideDeliveryArea("outside_delivery_area"),
    StoreBusy("store_busy"),
    OrderError("order_error"),
    CustomerDidNotCollect("customer_did_not_collect"),
    Other("other");

    companion object {
        /**
         * A null or unmatched code returns null rather than Other, so callers must handle unknown
         * codes themselves.
         */
        fun fromWire(code: String?): CancellationReason? =
            values().firstOrNull { it.wire == code }
    }
}
