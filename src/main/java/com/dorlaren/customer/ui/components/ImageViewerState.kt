package com.dorlaren.customer.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/**
 * State for one image viewer session: the page shown and its zoom.
 *
 * [index] is the page shown; [select] moves it and resets [zoom] (a new page starts un-zoomed).
 */
class ImageViewerState(
    val count: Int,
    startIndex: Int = 0,
) {
    /**
     * Clamps into 0..count-1, and to 0 when count is 0 or less. For example, count 3 with
     * startIndex 5 gives 2.
     */
    var index: Int by mutableIntStateOf(startIndex.coerceIn(0, (count - 1).coerceAtLeast(0)))
        private set

    val zoom = ImageZoom()

    /** True when there is more than one page to navigate between. */
    val hasMany: Boolean get() = count > 1

    /** Jumps to [page] (clamped to the valid range) and resets zoom; no-op if already there. */
    fun select(page: Int) {
        // select(-1) gives 0.
        val clamped = page.coerceIn(0, (count - 1).coerceAtLeast(0))
        // Zoom is kept when the page does not change.
        if (clamped == index) return
        index = clamped
        zoom.reset()
    }
}
