package com.dorlaren.customer.data

/** Why a cancellation reached the inbox: a listed cancellation reason, or an automatic one. */
sealed interface NotificationReason {
    /** A listed cancellation reason. */
    data class Listed(val reason: CancellationReason) : NotificationReason

    /** Cancelled automatically because there was no response in time. */
    data object NoResponse : NotificationReason

    /** Cancelled because the deadline fell after the store closed. */
    data object StoreClosed : NotificationReason
}
