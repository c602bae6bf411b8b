package com.dorlaren.customer.ui.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.dorlaren.customer.R
import com.dorlaren.customer.ui.components.SecondaryAction

/** Centered "load more" button shown as a list item; disabled while a page is loading. */
@Composable
internal fun LoadMoreItem(
    data: NotificationsData,
    onLoadMore: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        // Disabling the button while data.loadingMore is set keeps repeated taps from firing
        // onLoadMore while a page is still loading.
        SecondaryAction(
            text = stringResource(R.string.customer_notifications_load_more),
            onClick = onLoadMore,
            enabled = !data.loadingMore,
        )
    }
}
