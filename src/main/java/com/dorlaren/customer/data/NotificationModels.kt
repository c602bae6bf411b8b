package com.dorlaren.customer.data

const val NOTIFICATION_KIND_ORDER_UPDATE = "order_update"
const val NOTIFICATION_KIND_STORE_OPENED = "store_opened"

/** Automatic-cancel reasons in the inbox that are not listed cancellation reasons. */
const val NOTIFICATION_REASON_NO_RESPONSE = "expired_no_response"
const val NOTIFICATION_REASON_STORE_CLOSED = "escalation_deadline_after_closing"

/**
 * Turns a wire [NotificationResponse] into the display [NotificationModel], or null for a shape
 * the app cannot render — an unknown kind or moment, or an order update without its order.
 *
 * @param timezone the time zone used to place the event on the wall clock.
 */
fun NotificationResponse.toModel(timezone: String): NotificationModel? {
    // Any kind other than the two below drops the whole notification.
    val content: NotificationContent = when (kind) {
        NOTIFICATION_KIND_STORE_OPENED ->
            NotificationContent.StoreOpened(store.id, store.name)

        NOTIFICATION_KIND_ORDER_UPDATE -> {
            // A missing or unknown moment, or a missing order, drops the row instead of showing a
            // partial one.
            val moment = NotificationMoment.fromWire(moment) ?: return null
            val embedded = order ?: return null
            // The reason is kept only for a cancellation; other moments carry null even if a code
            // was sent.
            NotificationContent.OrderUpdate(
                embedded.id,
                embedded.order_number,
                moment,
                embedded.fulfilment_method == FULFILMENT_PICKUP,
                if (moment == NotificationMoment.Cancelled) reasonOf(reason) else null,
            )
        }

        else -> return null
    }
    // at is whatever wallTime gives for created_at in the given zone, possibly null.
    return NotificationModel(
        id = id,
        content = content,
        unread = read_at == null,
        at = wallTime(created_at, timezone),
    )
}

/**
 * The automatic codes are matched first; anything else, null included, goes to
 * CancellationReason.fromWire and gives null when that finds no match.
 */
private fun reasonOf(code: String?): NotificationReason? = when (code) {
    NOTIFICATION_REASON_NO_RESPONSE -> NotificationReason.NoResponse
    NOTIFICATION_REASON_STORE_CLOSED -> NotificationReason.StoreClosed
    else -> CancellationReason.fromWire(code)?.let(NotificationReason::Listed)
}
