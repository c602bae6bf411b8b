package com.dorlaren.customer.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

/**
 * The "zoom & pan" state for a zoomable image.
 *
 * Besides holding scale and offset, this does the **clamping**: the rules that
 * stop a zoomed image from being dragged off into empty space.
 *
 * A single class rather than per-axis state because zoom and pan have to move
 * together: scaling about a point and then clamping the offset is one step.
 */
class ImageZoom {

    /** `1f` = fit to the frame; never shrinks below that, so the photo always fills the pane. */
    var scale by mutableFloatStateOf(1f)
        private set

    /** Pan, in pixels of the frame. Always inside the clamped range for [scale]. */
    var offset by mutableStateOf(Offset.Zero)
        private set

    val isZoomed: Boolean get() = scale > 1f

    /** Back to fit-to-frame and centred. */
    fun reset() {
        scale = 1f
        offset = Offset.Zero
    }

    /**
     * Applies one frame of pinch + pan.
     *
     * @param centroid the focus of the pinch, in frame pixels. Zooming *about an
     *   origin* is what makes a pinch feel anchored to your fingers instead of
     *   to the middle of the photo.
     * @param pan this frame's drag, in pixels.
     * @param zoomChange multiply the current scale by this.
     * @param frame the viewport size — what the eye is looking through.
     * @param content the image's size *at scale 1*, which is what limits how far
     *   the pan may go. A photo smaller than its frame simply cannot pan.
     */
    fun transform(
        centroid: Offset,
        pan: Offset,
        zoomChange: Float,
        frame: Size,
        content: Size = frame,
    ) {
        // Clamping before anything else keeps scale within 1..ZOOM_MAX_SCALE. For example, a
        // pinch-out with zoomChange 0.5 at scale 1 stays at 1.
        val next = (scale * zoomChange).coerceIn(1f, ZOOM_MAX_SCALE)
        offset = if (next == 1f) {
            // Zoomed all the way out: there is nowhere left to pan *to*, and a
            // leftover offset makes the image float off-centre as it recentres.
            Offset.Zero
        } else {
            // This reads the old scale, so the pinch focus is computed before scale changes. The
            // pan is added after anchoring and before clamping, so a drag can never push past the
            // edge.
            val anchored = zoomedAround(centroid, next, frame) + pan
            clamp(anchored, atScale = next, frame = frame, content = content)
        }
        // Assigned last because zoomedAround divides by the current scale. Setting it first would
        // make its ratio 1 and lose the anchoring.
        scale = next
    }

    /**
     * Double-tap: zooms into the tapped point, or all the way out if already in.
     */
    fun doubleTap(point: Offset, frame: Size, content: Size = frame) {
        // Scale is never below 1, so target / scale is never a division by zero. From 3x,
        // zoomChange is 1/3, which lands exactly on 1.
        val target = if (scale > 1f) 1f else ZOOM_DOUBLE_TAP_SCALE
        // Re-express [target] relative to the current scale so it goes
        // through the one clamping path in transform().
        transform(
            centroid = point,
            pan = Offset.Zero,
            zoomChange = target / scale,
            frame = frame,
            content = content,
        )
    }

    /**
     * Double-tap anchored at the centre of the frame.
     */
    fun toggle(frame: Size, content: Size = frame) {
        doubleTap(Offset(frame.width / 2f, frame.height / 2f), frame, content)
    }

    /**
     * Where the content point that sits under the centroid must end up so it
     * stays under the fingers once the scale changes — the pinch focus.
     */
    private fun zoomedAround(centroid: Offset, next: Float, frame: Size): Offset {
        val focus = centroid - Offset(frame.width / 2f, frame.height / 2f)
        val ratio = next / scale
        // Frame 1000 wide, centroid x 750, offset 0, scale 1 to 2: focus 250, result 250 - 250 × 2
        // = -250.
        return focus - (focus - offset) * ratio
    }

    private fun clamp(value: Offset, atScale: Float, frame: Size, content: Size): Offset {
        // How far the *scaled* content sticks out either side of the frame.
        // Half of that is the furthest the image may travel from centre.
        val maxX = ((content.width * atScale - frame.width) / 2f).coerceAtLeast(0f)
        val maxY = ((content.height * atScale - frame.height) / 2f).coerceAtLeast(0f)
        return Offset(
            x = value.x.coerceIn(-maxX, maxX),
            y = value.y.coerceIn(-maxY, maxY),
        )
    }
}
