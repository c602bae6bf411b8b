package com.dorlaren.customer.ui.notifications

import com.dorlaren.customer.data.NotificationModel

/** Notification lines loaded so far with the unread count; helpers return copies with items marked read. */
data class NotificationsData(
    val lines: List<NotificationModel>,
    val nextCursor: String?,
    val unreadCount: Int,
    val loadingMore: Boolean = false,
) {
    fun withRead(id: String): NotificationsData {
        val target = lines.find { it.id == id } ?: return this
        if (!target.unread) return this // already read — don't decrement
        return copy(
            lines = lines.map { if (it.id == id) it.copy(unread = false) else it },
            unreadCount = (unreadCount - 1).coerceAtLeast(0),
        )
    }
    fun withAllRead() = copy(lines = lines.map { it.copy(unread = false) }, unreadCount = 0)
}
