package com.dorlaren.customer.ui.notifications

/**
 * The "load more" click callback: asks [viewModel] for the next page. Implements () -> Unit so an
 * instance can be passed directly as a click callback.
 */
internal class LoadMoreAction(private val viewModel: NotificationsViewModel) : () -> Unit {
    override fun invoke() = viewModel.loadMore()
}
