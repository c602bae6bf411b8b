package com.dorlaren.customer.ui.effects

import android.os.Build
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.ColorMatrixColorFilter
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dorlaren.core.theme.DorlarenEffect
import com.dorlaren.core.theme.DorlarenMotion
import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenShadow
import com.dorlaren.core.theme.animationsEnabled
import com.dorlaren.core.theme.CardShadowInk
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.theme.dorlarenDarkTheme
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

private const val CARD_SHADOW_BANDS = 24
private const val GLOW_BANDS = 6
private const val GLOW_FALLOFF_POWER = 2

/** Interactive surface: scales to 0.97 over 100ms while pressed, draws a glow and focus ring
 *  shaped to the surface, and brightens the content while pressed. With animations disabled
 *  the scale is skipped.
 */
fun Modifier.dorlarenPress(
    enabled: Boolean = true,
    radius: Dp = DorlarenRadius.large,
    interactionSource: MutableInteractionSource? = null,
    /** True while the action is running: the control keeps its look but ignores presses. */
    busy: Boolean = false,
): Modifier = composed {
    val motionEnabled = animationsEnabled()
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val pointerPressed = remember { mutableStateOf(false) }
    val focused = remember { mutableStateOf(false) }
    // With a caller-supplied source, the press state comes from it and the pointer block below
    // does nothing.
    val isPressed = if (interactionSource != null) {
        source.collectIsPressedAsState().value
    } else {
        pointerPressed.value
    }
    val isFocused = if (interactionSource != null) source.collectIsFocusedAsState().value else false

    val interactionEnabled = enabled && !busy
    val scale by animateFloatAsState(
        targetValue = if (motionEnabled && interactionEnabled && isPressed) DorlarenEffect.scalePress else 1f,
        animationSpec = tween(DorlarenMotion.pressMs),
        label = "dorlarenPressScale",
    )

    this
        // `enabled` greys the control; a busy (in-flight) control stays visually enabled.
        .alpha(if (enabled) 1f else DorlarenMotion.disabledOpacity)
        .onFocusChanged { state ->
            focused.value = state.isFocused || state.hasFocus
        }
        .pointerInput(interactionEnabled, interactionSource) {
            // Without a caller-supplied source, presses are tracked on this layer, and only
            // for a live, non-busy control.
            if (interactionEnabled && interactionSource == null) {
                awaitEachGesture {
                    // `requireUnconsumed = false` still registers the press when a child already
                    // consumed the down event.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    pointerPressed.value = true
                    down.consume()
                    // Returns null on cancellation; the pressed flag is cleared either way.
                    try {
                        waitForUpOrCancellation()?.consume()
                    } finally {
                        pointerPressed.value = false
                    }
                }
            }
        }
        .graphicsLayer { scaleX = scale; scaleY = scale }
        .dorlarenGlow(visible = interactionEnabled && isPressed || focused.value || isFocused, cornerRadius = radius)
        .dorlarenBrighten(active = interactionEnabled && isPressed)
}
/** The standard soft glow: feathered rings plus a focus ring drawn around the component
 *  bounds, beneath the content. `visible` is a plain Boolean so any state can drive it. */
fun Modifier.dorlarenGlow(
    visible: Boolean,
    cornerRadius: Dp = DorlarenRadius.large,
): Modifier = composed {
    val glow = MaterialTheme.dorlarenColors.glow
    val focusRing = MaterialTheme.dorlarenColors.focusRing
    val density = LocalDensity.current
    val stroke = DorlarenEffect.glowRingWidth.dp
    val spread = DorlarenEffect.glowBlur.dp
    val strokePx = with(density) { stroke.toPx() }
    val spreadPx = with(density) { spread.toPx() }
    val radiusPx = with(density) { cornerRadius.toPx() }

    this.drawWithContent {
        if (visible) {
            // For example, a 100×40 surface with a 28px radius is clamped to 20.
            val outer = min(radiusPx, min(size.width, size.height) / 2f) // clamp to half the shorter side
            // Layered soft glow: feathered rings fading outward, a solid ring right at the edge.
            val steps = GLOW_BANDS
            for (i in steps downTo 1) {
                // Bands are drawn from the outermost inward. With spreadPx = 36 (density 2), each
                // band is 6px wide. Band 6 sits at d = 30 with t ≈ 0.083 and alpha ≈ 0.007; band 1
                // sits at d = 0 with t ≈ 0.917 and alpha ≈ 0.84.
                val d = (i - 1f) / steps.toFloat() * spreadPx
                val bandWidth = spreadPx / steps
                val t = 1f - (d + bandWidth / 2f) / max(spreadPx, 1f)
                val alpha = t.pow(GLOW_FALLOFF_POWER)
                // A negative inset places the band outside the bounds, just beyond the focus ring,
                // which spans 0..strokePx outside the edge.
                drawGlowBand(glow.copy(alpha = glow.alpha * alpha), -(d + strokePx + bandWidth / 2f), bandWidth, outer)
            }
            drawGlowBand(focusRing, -(strokePx / 2f), strokePx, outer) // crisp focus ring
        }
        drawContent()
    }
}

private fun DrawScope.drawGlowBand(color: Color, inset: Float, width: Float, radius: Float) {
    // Zero-width or fully transparent bands are skipped.
    if (width <= 0f || color.alpha <= 0f) return
    // The corner grows by the ring's distance from the edge so each ring stays parallel to the
    // surface. It is capped at half the component's shorter side.
    val corner = CornerRadius(min(radius + abs(inset), min(size.width, size.height) / 2f))
    drawRoundRect(
        color = color,
        topLeft = Offset(inset, inset),
        size = Size(size.width - 2 * inset, size.height - 2 * inset),
        cornerRadius = corner,
        style = Stroke(width = width),
    )
}

/** Brightness-lift on press: while [active], the content is drawn through a layer with a
 *  1.07× [ColorMatrix] scale. */
private fun Modifier.dorlarenBrighten(active: Boolean): Modifier = composed {
    // Built once per composition; the factor is fixed.
    val lift = remember {
        ColorMatrixColorFilter(ColorMatrix().apply { setToScale(DorlarenEffect.pressBrightness, DorlarenEffect.pressBrightness, DorlarenEffect.pressBrightness, 1f) })
    }
    this.drawWithContent {
        if (active) {
            drawIntoCanvas { canvas ->
                canvas.saveLayer(Rect(Offset.Zero, size), Paint().apply { colorFilter = lift })
                drawContent()
                canvas.restore()
            }
        } else {
            drawContent()
        }
    }
}

/** Desaturates the content to [saturation] through a color-filtered layer. */
fun Modifier.dorlarenDesaturate(saturation: Float = DorlarenEffect.saturationUnavailable): Modifier = composed {
    // Rebuilt only when `saturation` changes.
    val matrix = remember(saturation) {
        ColorMatrixColorFilter(ColorMatrix().apply { setToSaturation(saturation) })
    }
    this.drawWithContent {
        drawIntoCanvas { canvas ->
            canvas.saveLayer(Rect(Offset.Zero, size), Paint().apply { colorFilter = matrix })
            drawContent()
            canvas.restore()
        }
    }
}

/** Static card shadow behind the content. On API 28+ it is a native shadow layer cast by the
 *  card's rounded rect; older devices get a stack of translucent stroked rings. Dark theme
 *  draws none. */
fun Modifier.dorlarenCardShadow(cornerRadius: Dp = DorlarenRadius.card): Modifier = composed {
    // Returns the modifier unchanged, so no shadow is drawn in dark theme.
    if (MaterialTheme.dorlarenDarkTheme) return@composed this
    val ink = CardShadowInk
    val density = LocalDensity.current
    val blurPx = with(density) { DorlarenShadow.blur.toPx() }
    val offsetYPx = with(density) { DorlarenShadow.offsetY.toPx() }
    val radiusPx = with(density) { cornerRadius.toPx() }
    // Before API 28, hardware-accelerated canvases do not render setShadowLayer on shapes, hence
    // the ring fallback.
    val nativeShadowSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    this.drawBehind {
        val outer = min(radiusPx, min(size.width, size.height) / 2f)
        if (nativeShadowSupported) {
            // A transparent rect with a shadow layer: only the shadow is visible.
            drawIntoCanvas { canvas ->
                val paint = Paint()
                val frameworkPaint = paint.asFrameworkPaint()
                frameworkPaint.isAntiAlias = true
                frameworkPaint.color = android.graphics.Color.TRANSPARENT
                frameworkPaint.setShadowLayer(
                    blurPx,
                    0f,
                    offsetYPx,
                    ink.toArgb(),
                )
                canvas.nativeCanvas.drawRoundRect(0f, 0f, size.width, size.height, outer, outer, frameworkPaint)
            }
        } else {
            // Fallback: rings from inside to outside the card, fading as they spread out.
            val bands = CARD_SHADOW_BANDS
            // Rings go from inset +blurPx (outermost) to -blurPx (innermost): 2 × 24 + 1 = 49
            // rings, each blurPx / 24 wide, so for blurPx = 24 they are 1px apart and tile without
            // gaps. The `offsetYPx` shift in topLeft moves the whole stack down.
            for (i in bands downTo -bands) {
                val inset = (i.toFloat() / bands) * blurPx
                // Alpha runs from 0 at the outermost ring, through 0.5 at the card edge, to 1 at
                // the innermost ring. `max(blurPx, 1f)` keeps a zero blur from dividing by zero.
                val falloff = (1f - sin(inset / max(blurPx, 1f) * (Math.PI / 2).toFloat())) / 2f
                drawRoundRect(
                    color = ink.copy(alpha = ink.alpha * falloff),
                    topLeft = Offset(-inset, -inset + offsetYPx),
                    size = Size(size.width + 2 * inset, size.height + 2 * inset),
                    cornerRadius = CornerRadius(min(outer + abs(inset), min(size.width, size.height) / 2f)),
                    style = Stroke(width = blurPx / bands),
                )
            }
        }
    }
}
