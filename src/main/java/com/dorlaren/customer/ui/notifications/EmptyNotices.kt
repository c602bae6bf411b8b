/*
 * Wraps the shared EmptyState composable with a fixed notifications icon and illustration key, so
 * callers supply only text.
 */
package com.dorlaren.customer.ui.notifications

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.runtime.Composable
import com.dorlaren.customer.ui.components.EmptyState

// Empty-list item shown when there are no notifications.
@Composable
internal fun EmptyNotices(title: String, body: String) {
    // Icon and title bind positionally to EmptyState's first two parameters.
    EmptyState(
        Icons.Outlined.Notifications,
        title,
        description = body,
        illustrationKey = "nothing_here",
    )
}
