package com.dorlaren.customer.ui.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.dorlaren.customer.R
import com.dorlaren.customer.ui.components.SecondaryAction

/** Centered "load more" button shown as a list item; disabled while a page is loading. */
internal class LoadMoreItem(
    private val viewModel: NotificationsViewModel,
    private val data: NotificationsData,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        with(item) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                // The action is remembered per viewModel, so recomposition reuses one click
                // handler instead of creating a new one. Disabling the button while
                // data.loadingMore is set keeps repeated taps from firing LoadMoreAction while a
                // page is still loading.
                SecondaryAction(
                    text = stringResource(R.string.customer_notifications_load_more),
                    onClick = remember(viewModel) { LoadMoreAction(viewModel) },
                    enabled = !data.loadingMore,
                )
            }
        }
    }
}
