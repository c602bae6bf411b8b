/*
 * Holds one page of notification models, an optional next cursor and the unread count.
 */
package com.dorlaren.customer.data

data class NotificationsPage(
    val lines: List<NotificationModel>,
    val nextCursor: String?,
    val unreadCount: Int,
)
