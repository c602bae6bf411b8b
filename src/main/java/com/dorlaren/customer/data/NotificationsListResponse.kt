/*
 * Serializable list of notification items; a missing page or unread_count field decodes to its
 * empty default.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class NotificationsListResponse(
    val items: List<NotificationResponse>,
    val page: NotificationsPageInfo = NotificationsPageInfo(),
    val unread_count: Int = 0,
)
