package com.dorlaren.customer.ui.notifications

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.customer.R
import com.dorlaren.customer.ui.components.EmptyState

internal object ComposableSingletonsNotificationsScreenKt {

    // Empty-list item shown when there are no notifications.
    val lambda1: @Composable LazyItemScope.() -> Unit = {
        EmptyState(
            Icons.Outlined.Notifications,
            stringResource(R.string.customer_notifications_empty_title),
            description = stringResource(R.string.customer_notifications_empty_desc),
            illustration = "nothing_here",
        )
    }
}
