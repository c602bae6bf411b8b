package com.dorlaren.customer.ui.product

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

internal class ScrollToLastPage(
    @JvmField val pagerState: PagerState,
    @JvmField val lastIndex: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // Jumps without animation and suspends until the pager has reached lastIndex.
        pagerState.scrollToPage(lastIndex)
    }
}
