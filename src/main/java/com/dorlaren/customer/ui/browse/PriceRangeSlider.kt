/*
 * Draws a two-thumb price range control: the applied bounds are rounded to whole amounts, held in
 * local lo and hi state, and turned into percentages along a track. The track's usable travel is
 * the width minus one touch target. Drags update that state on every move but call onChange only
 * when the gesture ends or is cancelled, while key presses and accessibility setProgress report at
 * once. Value bubbles write their own pixel width into state, and the next composition uses those
 * widths to keep each bubble inside the rail and to decide whether the pair collapses into one
 * range bubble. Gesture handlers read rememberUpdatedState holders, so a long-running drag sees
 * the latest bounds, range, direction and callbacks.
 */
package com.dorlaren.customer.ui.browse

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.goldFillBrush
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.ltrIsolate
import com.dorlaren.customer.R
import com.dorlaren.customer.data.PriceText
import com.dorlaren.customer.ui.components.priceText
import com.dorlaren.customer.ui.effects.dorlarenPress

import kotlin.math.roundToInt

/**
 * Positional placeholders that priceRangeText matches literally; the backslash keeps the dollar
 * sign out of Kotlin string templating, so the constants hold the text %1$s and %2$s.
 */
private const val FIRST_PLACEHOLDER = "%1\$s"
private const val SECOND_PLACEHOLDER = "%2\$s"

/**
 * Two-thumb price range slider with value bubbles above the thumbs.
 *
 * A bound left at the edge of the range is reported to [onChange] as null.
 */
@Composable
fun PriceRangeSlider(
    appliedMin: Double?,
    appliedMax: Double?,
    currency: String,
    onChange: (min: Double?, max: Double?) -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current
    val isRtl = layoutDirection == LayoutDirection.Rtl
    val minLabel = stringResource(R.string.customer_search_filter_price_min_label)
    val maxLabel = stringResource(R.string.customer_search_filter_price_max_label)

    // Applied bounds are snapped to whole units before anything else, e.g. 149.6 becomes 150, so
    // state, range and labels all work on Ints.
    val roundedMin = appliedMin?.roundToInt()
    val roundedMax = appliedMax?.roundToInt()
    // The track range is derived from the applied bounds themselves and is rebuilt only when
    // either rounded bound changes.
    val range = remember(roundedMin, roundedMax) { priceRangeFor(listOf(roundedMin, roundedMax)) }

    // Thumb state starts at the applied bound or, when a bound is null, at the matching edge of
    // the range; hi is also capped at range.max.
    var lo by remember { mutableIntStateOf(roundedMin ?: range.min) }
    var hi by remember { mutableIntStateOf(minOf(roundedMax ?: range.max, range.max)) }
    // Re-syncs the thumbs whenever the applied bounds or the range change from outside,
    // overwriting any uncommitted drag position; remember alone would keep the first values for
    // the life of the composable.
    LaunchedEffect(roundedMin, roundedMax, range) {
        lo = roundedMin ?: range.min
        hi = minOf(roundedMax ?: range.max, range.max)
    }

    // These holders let commit and the gesture code read the latest bounds, callback and range
    // even when they were captured by an earlier composition.
    val currentBounds by rememberUpdatedState(PriceBounds(lo, hi))
    val change by rememberUpdatedState(onChange)
    val track by rememberUpdatedState(range)

    // Reports the current thumbs, turning a lo at or below the range minimum into null and a hi
    // for which isRangeTop holds into null, so a thumb parked at an edge means no bound.
    fun commit() {
        val current = track
        change(
            lo.takeUnless { it <= current.min }?.toDouble(),
            hi.takeUnless { isRangeTop(it, current) }?.toDouble(),
        )
    }

    // Moves one thumb; drags pass commitNow false so onChange fires once at the end of the
    // gesture, while keys and accessibility actions commit each step.
    fun setThumb(which: PriceThumb, value: Int, commitNow: Boolean) {
        if (which == PriceThumb.Min) lo = value else hi = value
        if (commitNow) commit()
    }

    BoxWithConstraints(modifier = modifier.fillMaxWidth().height(DorlarenSize.rangeBlock)) {
        val railW = with(density) { maxWidth.toPx() }
        val touchPx = with(density) { DorlarenSize.touch.toPx() }
        // Thumb centres run from half a touch target in from each edge, so travel is the rail
        // width minus one touch size, clamped at zero for very narrow layouts.
        val travel = (railW - touchPx).coerceAtLeast(0f)
        val touchHalf = DorlarenSize.touch / 2
        val trackWidth = (maxWidth - DorlarenSize.touch).coerceAtLeast(0.dp)
        // Thumb width as a percentage of travel, e.g. a 48 px thumb on 312 px of travel gives
        // about 15.4; zero travel yields 0 and selects the fallback branch below.
        val thumbWidthPercent = if (travel > 0f) touchPx / travel * 100f else 0f
        val bubbleGapPx = with(density) { BUBBLE_GAP.toPx() }
        val bounds = PriceBounds(lo, hi)

        // With a real thumb width, handlePercents works out both positions from the bounds
        // together; otherwise each thumb is placed on its own by thumbPercent.
        val pcts = if (thumbWidthPercent > 0f) {
            handlePercents(bounds, thumbWidthPercent, range)
        } else {
            TrackPercents(thumbPercent(lo, range), thumbPercent(hi, range))
        }

        val colors = MaterialTheme.dorlarenColors
        val thumbShape = RoundedCornerShape(DorlarenRadius.medium)
        val trackShape = RoundedCornerShape(DorlarenRadius.small)

        val bottomTrackHeight = DorlarenSpacing.sm
        // Vertical layout is anchored on bottomTop, a fixed distance above the block bottom; the
        // track and the thumb are both centred on that line by subtracting half their heights.
        val bottomTop = DorlarenSize.rangeBlock - DorlarenSpacing.xxl
        val trackTop = bottomTop - bottomTrackHeight / 2
        val thumbTop = bottomTop - DorlarenSize.touch / 2
        val bubbleTop = DorlarenSpacing.xs

        // Bubble widths start at zero and are filled in by each bubble's onSizeChanged, so the
        // first frame's positions and overlap test use zero widths and the next composition
        // corrects them.
        var loBubbleW by remember { mutableFloatStateOf(0f) }
        var hiBubbleW by remember { mutableFloatStateOf(0f) }
        var overlapBubbleW by remember { mutableFloatStateOf(0f) }

        // Maps a percentage to a pixel centre on the rail, e.g. with a 48 px touch size and 312 px
        // of travel, 50 percent gives 24 + 156 = 180 px.
        fun centerPx(pct: Float): Float = touchPx / 2f + pct / 100f * travel

        val loCenterPx = centerPx(pcts.lo)
        val hiCenterPx = centerPx(pcts.hi)
        val bubblesOverlap = bubblesOverlap(
            BubbleBox(loCenterPx, loBubbleW),
            BubbleBox(hiCenterPx, hiBubbleW),
            bubbleGapPx,
        )

        // Each bubble is centred over its thumb, or over the midpoint of both thumbs for the range
        // bubble, then clamped to stay inside the rail.
        val loBubbleLeftPx = bubbleStartPx(loCenterPx, loBubbleW, railW)
        val hiBubbleLeftPx = bubbleStartPx(hiCenterPx, hiBubbleW, railW)
        val overlapBubbleLeftPx = bubbleStartPx((loCenterPx + hiCenterPx) / 2f, overlapBubbleW, railW)

        // Bottom row: the rail + goldFillBrush from the minimum thumb to the
        // maximum one.
        Box(
            Modifier.align(Alignment.TopStart)
                .offset(touchHalf, trackTop)
                .width(trackWidth)
                .height(bottomTrackHeight)
                .clip(trackShape)
                .background(colors.borderStrong),
        )
        // The gold fill starts at lo's percentage of the track and spans to hi, both measured from
        // half a touch target in, which lines it up with the thumb centres.
        Box(
            Modifier.align(Alignment.TopStart)
                .offset(touchHalf + pcts.lo / 100f * trackWidth, trackTop)
                .width(trackWidth * ((pcts.hi - pcts.lo) / 100f))
                .height(bottomTrackHeight)
                .clip(trackShape)
                .background(goldFillBrush()),
        )

        // The same formatted strings feed the bubbles and the thumbs' stateDescription, so screen
        // readers hear the values that are shown.
        val minBubbleText = wholePriceText(lo, currency)
        val maxBubbleText = wholePriceText(hi, currency)
        val rangeBubbleText = priceRangeText(lo, hi, currency)

        // The combined range bubble replaces the two value bubbles when they would overlap.
        Bubble(
            text = minBubbleText,
            alpha = if (bubblesOverlap) 0f else 1f,
            left = with(density) { loBubbleLeftPx.toDp() },
            top = bubbleTop,
            onMeasuredWidth = { loBubbleW = it },
        )
        Bubble(
            text = maxBubbleText,
            alpha = if (bubblesOverlap) 0f else 1f,
            left = with(density) { hiBubbleLeftPx.toDp() },
            top = bubbleTop,
            onMeasuredWidth = { hiBubbleW = it },
        )
        // All three bubbles stay composed and are only faded with alpha, so a hidden bubble keeps
        // its layout and its measured width stays current for the next overlap test.
        Bubble(
            text = rangeBubbleText,
            alpha = if (bubblesOverlap) 1f else 0f,
            left = with(density) { overlapBubbleLeftPx.toDp() },
            top = bubbleTop,
            onMeasuredWidth = { overlapBubbleW = it },
        )

        // Thumb offsets are start-aligned, so half the touch size is taken off each centre.
        val thumbHalfPx = touchPx / 2f

        // The min thumb's accessibility range ends one step below hi, and the max thumb's starts
        // one step above lo, keeping the thumbs at least one step apart in what assistive services
        // are told.
        Thumb(
            which = PriceThumb.Min,
            label = minLabel,
            value = lo,
            valueText = minBubbleText,
            minValue = range.min,
            maxValue = hi - range.step,
            bounds = bounds,
            range = range,
            rtl = isRtl,
            x = with(density) { (loCenterPx - thumbHalfPx).toDp() },
            y = thumbTop,
            span = travel,
            onSet = { setThumb(PriceThumb.Min, it, true) },
            onDrag = { setThumb(PriceThumb.Min, it, false) },
            onCommit = { commit() },
            currentBounds = { currentBounds },
            shape = thumbShape,
        )

        Thumb(
            which = PriceThumb.Max,
            label = maxLabel,
            value = hi,
            valueText = maxBubbleText,
            minValue = lo + range.step,
            maxValue = range.max,
            bounds = bounds,
            range = range,
            rtl = isRtl,
            x = with(density) { (hiCenterPx - thumbHalfPx).toDp() },
            y = thumbTop,
            span = travel,
            onSet = { setThumb(PriceThumb.Max, it, true) },
            onDrag = { setThumb(PriceThumb.Max, it, false) },
            onCommit = { commit() },
            currentBounds = { currentBounds },
            shape = thumbShape,
        )
    }
}

/**
 * Renders one thumb as a touch-sized focusable box carrying slider semantics, key handling and
 * horizontal drag handling, with a smaller bordered square and a centre dot drawn inside it.
 */
@Composable
private fun BoxScope.Thumb(
    which: PriceThumb,
    label: String,
    value: Int,
    valueText: String,
    minValue: Int,
    maxValue: Int,
    bounds: PriceBounds,
    range: PriceRange,
    rtl: Boolean,
    x: Dp,
    y: Dp,
    span: Float,
    onSet: (Int) -> Unit,
    onDrag: (Int) -> Unit,
    onCommit: () -> Unit,
    currentBounds: () -> PriceBounds,
    shape: RoundedCornerShape,
) {
    val colors = MaterialTheme.dorlarenColors
    // pointerInput is keyed only on which, so its coroutine survives recompositions; these holders
    // give the running drag the latest bounds, range, direction, travel and callbacks without
    // restarting the gesture.
    val liveBounds by rememberUpdatedState(currentBounds)
    val liveRange by rememberUpdatedState(range)
    val liveRtl by rememberUpdatedState(rtl)
    val liveSpan by rememberUpdatedState(span)
    val liveDrag by rememberUpdatedState(onDrag)
    val liveCommit by rememberUpdatedState(onCommit)

    Box(
        Modifier
            .align(Alignment.TopStart)
            .offset(x, y)
            .size(DorlarenSize.touch)
            .dorlarenPress(radius = DorlarenRadius.medium)
            .semantics(mergeDescendants = true) {
                contentDescription = label
                stateDescription = valueText
                progressBarRangeInfo = ProgressBarRangeInfo(
                    value.toFloat(),
                    minValue.toFloat()..maxValue.toFloat(),
                    progressSteps(minValue, maxValue, range),
                )
                // An accessibility set-progress request is rounded to a whole amount, passed
                // through moveThumb with this composition's bounds, then committed at once through
                // onSet.
                setProgress { target ->
                    onSet(moveThumb(which, target.roundToInt(), bounds, range))
                    true
                }
            }
            .focusable()
            .onKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Only key-down events for mapped keys are consumed; anything else returns false
                // and keeps propagating.
                val key = priceKey(event.key) ?: return@onKeyEvent false
                onSet(keyStep(which, key, bounds, rtl, range))
                true
            }
            .pointerInput(which) {
                // origin is the thumb's value when the drag began and accumPx the total horizontal
                // movement since then; in right-to-left layouts movement is negated so dragging
                // toward the end of the line still raises the value.
                var origin = 0
                var accumPx = 0f
                detectHorizontalDragGestures(
                    onDragStart = {
                        origin = if (which == PriceThumb.Min) liveBounds().lo else liveBounds().hi
                        accumPx = 0f
                    },
                    onDragEnd = { liveCommit() },
                    onDragCancel = { liveCommit() },
                    onHorizontalDrag = { change, dragAmount ->
                        change.consume()
                        accumPx += if (liveRtl) -dragAmount else dragAmount
                        val travelPx = liveSpan
                        if (travelPx > 0f) {
                            // For example 78 px accumulated over 312 px of travel on a 0 to 1000
                            // range gives a delta of 250, added to the drag's origin rather than
                            // the last position so rounding does not build up across moves.
                            val current = liveRange
                            // Dragged pixels map linearly onto the whole price span.
                            val delta = (accumPx / travelPx * (current.max - current.min)).roundToInt()
                            liveDrag(moveThumb(which, origin + delta, liveBounds(), current))
                        }
                    },
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        // The drawn square is smaller than the touch target and centred in it, so the hit area
        // reaches beyond the visible thumb.
        Box(
            Modifier.size(DorlarenSize.rangeThumb)
                .clip(shape)
                .background(colors.surface)
                .border(DorlarenSize.borderEmphasis, colors.brandLine, shape),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                Modifier.size(DorlarenSpacing.xs)
                    .clip(CircleShape)
                    .background(colors.brandLine),
            )
        }
    }
}

/**
 * Draws a rounded text bubble sized to the measured text plus padding on each side, and reports
 * its pixel width back so the slider can position it and test for overlap.
 */
@Composable
private fun BoxScope.Bubble(
    text: String,
    alpha: Float,
    left: Dp,
    top: Dp,
    onMeasuredWidth: (Float) -> Unit,
) {
    val colors = MaterialTheme.dorlarenColors
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()
    val bubbleTextStyle = MaterialTheme.typography.labelSmall.copy(
        color = colors.surface,
        fontWeight = FontWeight.Bold,
    )
    // Text is measured once per text and style rather than on every recomposition; maxLines 1
    // without soft wrap keeps the bubble to a single line whatever its width.
    val result = remember(text, bubbleTextStyle) {
        textMeasurer.measure(
            text = AnnotatedString(text),
            style = bubbleTextStyle,
            maxLines = 1,
            softWrap = false,
        )
    }

    val xPad = with(density) { DorlarenSpacing.sm.toPx() }
    val yPad = with(density) { DorlarenSpacing.xs.toPx() }
    // onSizeChanged sees the padded width set by the size modifier, which is the width
    // bubbleStartPx clamps against.
    Box(
        Modifier.align(Alignment.TopStart)
            .offset(left, top)
            .alpha(alpha)
            .onSizeChanged { onMeasuredWidth(it.width.toFloat()) }
            .size(
                width = with(density) { (result.size.width + xPad * 2).toDp() },
                height = with(density) { (result.size.height + yPad * 2).toDp() },
            )
            .clip(RoundedCornerShape(DorlarenRadius.medium))
            .background(colors.textPrimary),
    ) {
        // The pre-measured layout is drawn at the padding offset, so the text is not laid out a
        // second time.
        Canvas(Modifier.fillMaxSize()) {
            drawText(result, topLeft = Offset(xPad, yPad))
        }
    }
}

/**
 * Centres a box of the given width on center, then clamps its start into 0 to inlineSize minus
 * width; e.g. center 350, width 80, inline 360 gives 310, clamped to 280, and a box wider than the
 * rail starts at 0.
 */
private fun bubbleStartPx(
    center: Float,
    width: Float,
    inlineSize: Float,
): Float {
    val centered = center - width / 2f
    return maxOf(0f, minOf(centered, maxOf(0f, inlineSize - width)))
}

/**
 * Counts the discrete values strictly between the two ends, as ProgressBarRangeInfo expects, e.g.
 * 100 to 500 with step 50 gives 8 - 1 = 7; a span of one step or less gives 0.
 */
private fun progressSteps(boundMin: Int, boundMax: Int, range: PriceRange): Int =
    ((boundMax - boundMin).toFloat() / range.step - 1f).roundToInt().coerceAtLeast(0)

/**
 * Bubble amounts are whole units, converted to minor units for the currency before priceText
 * formats them.
 */
@Composable
private fun wholePriceText(amount: Int, currency: String): String =
    priceText(PriceText.toMinor(amount.toDouble(), currency), currency)

/**
 * Builds the range label from the localized template, formatting each end the same way as the
 * single-value bubbles.
 */
@Composable
fun priceRangeText(low: Int, high: Int, currency: String): String {
    val template = stringResource(R.string.customer_search_filter_price_range)
    return priceRangeText(
        template,
        priceText(PriceText.toMinor(low.toDouble(), currency), currency),
        priceText(PriceText.toMinor(high.toDouble(), currency), currency),
    )
}

/**
 * Placeholders are replaced as plain text rather than through String.format, so the formatted
 * prices go in as given; the joined result is then passed through ltrIsolate.
 */
fun priceRangeText(template: String, lowText: String, highText: String): String = template
    .replace(FIRST_PLACEHOLDER, lowText)
    .replace(SECOND_PLACEHOLDER, highText)
    .ltrIsolate()

/**
 * Maps the keys a thumb responds to; any other key yields null, so onKeyEvent leaves the event
 * unhandled.
 */
private fun priceKey(key: Key): PriceKey? = when (key) {
    Key.DirectionUp -> PriceKey.Up
    Key.DirectionDown -> PriceKey.Down
    Key.DirectionLeft -> PriceKey.Left
    Key.DirectionRight -> PriceKey.Right
    Key.PageUp -> PriceKey.PageUp
    Key.PageDown -> PriceKey.PageDown
    Key.MoveHome -> PriceKey.Home
    Key.MoveEnd -> PriceKey.End
    else -> null
}
