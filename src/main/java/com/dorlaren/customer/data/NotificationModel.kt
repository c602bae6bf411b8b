package com.dorlaren.customer.data

/**
 * One notification-feed row: the [content] plus its id, read state, and the parsed wall-clock
 * time ([at]). Built from a [NotificationResponse] by [toModel].
 */
data class NotificationModel(
    val id: String,
    val content: NotificationContent,
    val unread: Boolean,
    val at: WallTime?,
) {
    /**
     * Leaves content and time out, so the printed form shows only id and read state.
     */
    override fun toString(): String = "NotificationModel(id=$id, unread=$unread)"
}
