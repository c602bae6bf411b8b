package com.dorlaren.customer.data

/** The order changes a notification can report, each with its wire code. */
enum class NotificationMoment(val wire: String) {
    Accepted("accepted"),
    OutOrReady("out_or_ready"),
    Cancelled("cancelled"),
    Delivered("delivered");

    companion object {
        /**
         * Exact, case-sensitive match; null or an unknown code returns null.
         */
        fun fromWire(code: String?): NotificationMoment? = entries.firstOrNull { it.wire == code }
    }
}
