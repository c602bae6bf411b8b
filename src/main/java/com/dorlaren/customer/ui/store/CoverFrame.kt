package com.dorlaren.customer.ui.store

import com.dorlaren.customer.data.CardImage

/** The narrowest shape the cover frame takes; taller images are shown square. */
const val COVER_MIN_ASPECT_RATIO = 1f

/** The widest shape the cover frame takes, so an extreme panorama cannot
 * flatten the header. */
const val COVER_MAX_ASPECT_RATIO = 4f

/** Used for a cover whose dimensions are not known. */
const val COVER_DEFAULT_ASPECT_RATIO = 16f / 9f

/**
 * The width/height this cover is displayed at, from its own declared size.
 *
 * The ratio is clamped between [COVER_MIN_ASPECT_RATIO] and
 * [COVER_MAX_ASPECT_RATIO]; without a usable size it falls back to
 * [COVER_DEFAULT_ASPECT_RATIO].
 */
internal fun CardImage.coverFrameAspectRatio(): Float =
    if (width > 0 && height > 0) {
        (width.toFloat() / height).coerceIn(COVER_MIN_ASPECT_RATIO, COVER_MAX_ASPECT_RATIO)
    } else {
        // Reached when either side is zero or negative. With a usable size, 6000x1000 gives 6,
        // clamped to 4; 800x1200 gives 0.67, raised to 1.
        COVER_DEFAULT_ASPECT_RATIO
    }
