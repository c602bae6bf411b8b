package com.dorlaren.customer.ui.store

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Scrolls so item [target] sits just below the tab bar, then clears [pendingTab].
 */
internal suspend fun selectTabScroll(
    listState: LazyListState,
    target: Int,
    tabBarHeight: MutableIntState,
    pendingTab: MutableState<Int?>,
) {
    try {
        // Runs first, bringing the target to the top; the back-off below is measured from there.
        listState.animateScrollToItem(target)
        // Back off by the tab bar's height so the target is not hidden under it.
        listState.animateScrollBy(-tabBarHeight.intValue.toFloat())
    } finally {
        // Clear the pending tab whether the scroll finished or was cancelled.
        pendingTab.value = null
    }
}
