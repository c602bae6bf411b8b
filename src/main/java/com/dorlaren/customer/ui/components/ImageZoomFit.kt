@file:JvmName("ImageZoomKt")

package com.dorlaren.customer.ui.components

import androidx.compose.ui.geometry.Size
import kotlin.math.min

// --- Tunables ---

/** How close a tap dives in. */
const val ZOOM_DOUBLE_TAP_SCALE = 2f

/** How far a pinch may zoom in. */
const val ZOOM_MAX_SCALE = 4f

/**
 * The size the image is actually DRAWN at inside [frame], for a picture whose
 * real dimensions are [picture] — `ContentScale.Fit` done by hand.
 *
 * Falls back to [frame] while any of the sizes is still empty.
 */
fun fittedSize(picture: Size, frame: Size): Size {
    // This also avoids dividing by a zero picture dimension.
    if (picture.width <= 0f || picture.height <= 0f || frame.width <= 0f || frame.height <= 0f) {
        return frame
    }
    // Picture 2000×1000 in a 1000×1000 frame: ratio min(0.5, 1) = 0.5, drawn at 1000×500.
    val ratio = min(frame.width / picture.width, frame.height / picture.height)
    return Size(picture.width * ratio, picture.height * ratio)
}
