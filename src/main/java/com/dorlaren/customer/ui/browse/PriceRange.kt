package com.dorlaren.customer.ui.browse

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * All three are Int, so min, max and every step are whole numbers.
 */
data class PriceRange(val min: Int, val max: Int, val step: Int)

// Pure price-slider geometry, kept out of the composables so it can be tested
// on its own. Every function takes an optional [range] that defaults to
// [PRICE_RANGE], so other ranges (e.g. from [priceRangeFor]) can be used too.

const val PRICE_PAGE_STEPS = 5
const val PRICE_RANGE_STEP = 10
const val PRICE_RANGE_TOP = 1000

/** Gap kept between the two value bubbles. */
val BUBBLE_GAP: Dp = 8.dp

/** The default range: [0, 1000] in steps of 10. */
val PRICE_RANGE = PriceRange(min = 0, max = PRICE_RANGE_TOP, step = PRICE_RANGE_STEP)

/**
 * The range to show for the given prices. While every price is below
 * [base].max the [base] range is returned unchanged; otherwise the top is
 * extended to one step past the largest price, aligned to the step.
 */
fun priceRangeFor(
    bounds: List<Int?>,
    base: PriceRange = PRICE_RANGE,
): PriceRange {
    // An empty or all-null list falls back to base.min, so the base range is returned.
    val maxPrice = bounds.filterNotNull().maxOrNull() ?: base.min
    val dataMax = maxOf(base.min, maxPrice)
    // Below the base max → base range unchanged.
    if (dataMax < base.max) return base
    // Above it → extend the top just past the data max, aligned to the step.
    val top = ceil(dataMax.toDouble() / base.step).toInt() * base.step + base.step
    // Example with step 10: a largest price of 1000 gives top 1010, and 1234 gives ceil(123.4) =
    // 124, so 1240 + 10 = 1250. The extra step keeps the largest price strictly below the top. A
    // largest price exactly equal to base.max is also extended.
    return base.copy(max = top)
}

/** True when [value] is at or above the range top. */
fun isRangeTop(value: Int, range: PriceRange = PRICE_RANGE): Boolean = value >= range.max

// --- Pure price-slider geometry --------------------------------------------
//
// The dual thumb keeps min below max by at least one step.

/** Rounds [value] to the nearest multiple of the step (not clamped to the range). */
fun snapToStep(value: Int, range: PriceRange = PRICE_RANGE): Int =
    (value.toDouble() / range.step).roundToInt() * range.step

/** Where [value] sits on the track as a percent (0..100), for absolutely positioning
 *  a thumb. */
fun thumbPercent(value: Int, range: PriceRange = PRICE_RANGE): Float =
    min(100f, max(0f, (value - range.min).toFloat() / (range.max - range.min) * 100f))

/**
 * Moves [thumb] to [target], snapped to the step and bounded by the range and by
 * the other thumb (min stays ≤ max − step, max ≥ min + step).
 */
fun moveThumb(
    thumb: PriceThumb,
    target: Int,
    bounds: PriceBounds,
    range: PriceRange = PRICE_RANGE,
): Int {
    // The value is snapped first, then clamped, so a clamp bound that is off the step grid is
    // returned as is.
    val snapped = snapToStep(target, range)
    return if (thumb == PriceThumb.Min) {
        // The outer max is applied last, so range.min wins if hi − step is below it. Example:
        // target 997 snaps to 1000; with hi 1000 it becomes 990.
        max(range.min, min(snapped, bounds.hi - range.step))
    } else {
        // The outer min is applied last, so range.max wins if lo + step is above it.
        min(range.max, max(snapped, bounds.lo + range.step))
    }
}

/**
 * Maps a key press to the new value for [thumb]. Up/Down move one step, the page
 * keys [PRICE_PAGE_STEPS] steps, and Home/End jump to the thumb's limit. In RTL,
 * Left/Right swap direction.
 */
fun keyStep(
    thumb: PriceThumb,
    key: PriceKey,
    bounds: PriceBounds,
    rtl: Boolean,
    range: PriceRange = PRICE_RANGE,
): Int {
    // With the default range this is 5 × 10 = 50.
    val pageStride = range.step * PRICE_PAGE_STEPS
    // In LTR Right increases the value. In RTL Right decreases it and Left increases it.
    val toward = if (rtl) -range.step else range.step
    val away = -toward
    val current = if (thumb == PriceThumb.Min) bounds.lo else bounds.hi

    fun moved(target: Int): Int {
        return moveThumb(thumb, target, bounds, range)
    }

    // Every key goes through moveThumb, so the same range and other-thumb limits apply as for
    // dragging.
    return when (key) {
        PriceKey.Home -> {
            // The Max thumb's lowest allowed value is one step above the Min thumb.
            val home = if (thumb == PriceThumb.Min) range.min else bounds.lo + range.step
            moved(home)
        }
        PriceKey.End -> {
            // The Min thumb's highest allowed value is one step below the Max thumb.
            val end = if (thumb == PriceThumb.Min) bounds.hi - range.step else range.max
            moved(end)
        }
        PriceKey.Down -> moved(current - range.step)
        PriceKey.Up -> moved(current + range.step)
        PriceKey.PageDown -> moved(current - pageStride)
        PriceKey.PageUp -> moved(current + pageStride)
        PriceKey.Left -> moved(current + away)
        PriceKey.Right -> moved(current + toward)
    }
}

/**
 * The start and end percents of the filled band between the two thumbs, kept at
 * least [handlePercent] wide and shifted to stay within 0..100.
 *
 * @param handlePercent  the thumb dot's width in PERCENT of the track.
 */
fun handlePercents(
    bounds: PriceBounds,
    handlePercent: Float,
    range: PriceRange = PRICE_RANGE,
): TrackPercents {
    // A negative handle width is treated as 0.
    val minWidth = max(0f, handlePercent)
    // The start is pulled left so the band is at least minWidth wide. Example: lo = hi = 500 with
    // minWidth 4 gives 46..50.
    val rawStart = min(thumbPercent(bounds.lo, range), thumbPercent(bounds.hi, range) - minWidth)
    val end = max(thumbPercent(bounds.hi, range), rawStart + minWidth)
    // Start below 0: shift the band right.
    val rawEnd = if (rawStart < 0f) end - rawStart else end
    // Example: lo = hi = 0 with minWidth 4 gives rawStart −4, and the band shifts to 0..4.
    val start = if (rawStart < 0f) 0f else rawStart
    // End past 100: cap it and shift the start left by the overshoot.
    val clampedStart = if (rawEnd > 100f) max(0f, start - (rawEnd - 100f)) else start
    val clampedEnd = if (rawEnd > 100f) 100f else rawEnd
    return TrackPercents(clampedStart, clampedEnd)
}

/** Whether two value bubbles collide: their centres are closer than half their
 *  combined width plus [gapPx]. Symmetric (order-independent). */
fun bubblesOverlap(
    a: BubbleBox,
    b: BubbleBox,
    gapPx: Float,
): Boolean {
    val dist = abs(a.center - b.center)
    // The comparison is strict. Centres 100 and 148, widths 40 each and gap 8 give 48 < 48, which
    // is false.
    return dist < (a.width + b.width) / 2f + gapPx
}
