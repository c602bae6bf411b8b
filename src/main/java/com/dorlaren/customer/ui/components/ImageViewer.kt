/*
 * Shows a list of card images in a full-screen dialog, one per page of a horizontal pager, with
 * controls for closing, zooming and stepping between pages. A single ImageViewerState is shared by
 * every page and control: the pager reports its current page to the state, the counter and the
 * dismiss callback read the state's index, and the state's one zoom object is changed by gestures
 * and the zoom button. Only the page that is currently shown applies that zoom, and paging by
 * swipe is turned off while it is zoomed. ImageViewer owns the state, ViewerPage draws a page and
 * feeds its gestures to the zoom through detectZoomAndPan and double taps, and ViewerButton draws
 * each round control.
 */
package com.dorlaren.customer.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.formatCount
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CardImage
import com.dorlaren.customer.ui.effects.dorlarenPress
import kotlinx.coroutines.launch

/**
 * Full-screen viewer for [images], opened at [initialIndex]. [onDismiss] receives the index of the
 * image shown when the viewer closes. Nothing is shown for an empty list.
 */
@Composable
fun ImageViewer(
    images: List<CardImage>,
    initialIndex: Int,
    label: String,
    onDismiss: (Int) -> Unit,
) {
    // With no images nothing is composed, so no dialog opens and onDismiss is never called.
    if (images.isEmpty()) return

    // Remembered without keys, so the state is built once from the first images.size and
    // initialIndex and kept across recompositions.
    val state = remember { ImageViewerState(images.size, initialIndex) }
    // The first page comes from state.index, not from initialIndex directly, so the pager and the
    // state start on the same page.
    val pager = rememberPagerState(
        initialPage = state.index,
        pageCount = { images.size },
    )
    // Keeps the selected index in step with the page the pager settles on.
    LaunchedEffect(pager.currentPage) {
        // The effect restarts each time currentPage changes, handing the new page to the state,
        // and the counter and onDismiss then read that index.
        state.select(pager.currentPage)
    }
    // A platform-default width of false lets the dialog fill the screen, and
    // decorFitsSystemWindows false lets it draw behind the system bars; a back press and the close
    // button both report the same state.index.
    Dialog(
        onDismissRequest = { onDismiss(state.index) },
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        val colors = MaterialTheme.dorlarenColors
        val scope = rememberCoroutineScope()
        // The measured size of the viewer, used to fit the image when toggling zoom.
        var viewport by remember { mutableStateOf(Size.Zero) }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.viewerBackdrop)
                .onSizeChanged { viewport = Size(it.width.toFloat(), it.height.toFloat()) }
                .semantics { paneTitle = label },
            contentAlignment = Alignment.TopStart,
        ) {
            HorizontalPager(
                state = pager,
                modifier = Modifier.fillMaxSize(),
                // Swiping between pages is off while zoomed, so a pan is not taken for a swipe.
                userScrollEnabled = !state.zoom.isZoomed,
            ) { page ->
                ViewerPage(
                    image = images[page],
                    page = page,
                    pager = pager,
                    viewport = viewport,
                    state = state,
                )
            }

            // The close button sits in the top-end corner and reports the same index as a dismiss
            // request.
            ViewerButton(
                icon = {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = stringResource(R.string.customer_common_close),
                        tint = it,
                    )
                },
                onClick = { onDismiss(state.index) },
                modifier = Modifier.align(Alignment.TopEnd),
            )

            // The zoom button shows a minus icon while zoomed and a plus icon otherwise.
            ViewerButton(
                icon = {
                    if (state.zoom.isZoomed) {
                        Icon(
                            imageVector = Icons.Filled.Remove,
                            contentDescription = stringResource(R.string.customer_image_viewer_zoom_out),
                            tint = it,
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Filled.Add,
                            contentDescription = stringResource(R.string.customer_image_viewer_zoom_in),
                            tint = it,
                        )
                    }
                },
                onClick = {
                    state.zoom.toggle(viewport, images[pager.currentPage].fittedIn(viewport))
                },
                modifier = Modifier.align(Alignment.TopStart),
            )

            // Arrows and the position counter appear only when state.hasMany holds.
            if (state.hasMany) {
                // Disabled on the first page, so this button never asks for page -1.
                ViewerButton(
                    icon = {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                            contentDescription = stringResource(R.string.customer_image_viewer_previous),
                            tint = it,
                        )
                    },
                    onClick = { scope.launch { pager.animateScrollToPage(pager.currentPage - 1) } },
                    modifier = Modifier.align(Alignment.CenterStart),
                    enabled = pager.currentPage > 0,
                )
                // With 3 images and page 2 shown, 2 < 2 is false, so the next button is disabled
                // on the last page.
                ViewerButton(
                    icon = {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                            contentDescription = stringResource(R.string.customer_image_viewer_next),
                            tint = it,
                        )
                    },
                    onClick = { scope.launch { pager.animateScrollToPage(pager.currentPage + 1) } },
                    modifier = Modifier.align(Alignment.CenterEnd),
                    enabled = pager.currentPage < images.size - 1,
                )
                // The position is 1-based, so index 0 of 3 images passes formatCount(1) and
                // formatCount(3) into the string.
                Text(
                    text = stringResource(
                        R.string.customer_image_viewer_position,
                        formatCount(state.index + 1),
                        formatCount(images.size),
                    ),
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(DorlarenSpacing.xxl)
                        .background(colors.viewerControl, CircleShape)
                        .padding(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.sm)
                        // Announces the new position when the page changes.
                        .semantics { liveRegion = LiveRegionMode.Polite },
                    color = colors.viewerOn,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * One page of the viewer: [image] fitted into the [viewport]. While it is the page shown, a pinch
 * or a pan (see [detectZoomAndPan]) and a double tap zoom it through [state]; the other pages stay
 * fitted.
 */
@Composable
private fun ViewerPage(
    image: CardImage,
    page: Int,
    pager: PagerState,
    viewport: Size,
    state: ImageViewerState,
) {
    // This one zoom object is shared by every page, which is why it is applied only on the page
    // shown.
    val zoom = state.zoom
    val shown = page == pager.currentPage
    // The drawn size at scale 1, which limits how far a zoomed image may pan.
    val content = image.fittedIn(viewport)
    // Gestures are read on the unscaled frame, so their positions are in frame pixels as
    // ImageZoom expects.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(shown, image, viewport) {
                // The keys restart this handler when the page gains or loses the shown role, or
                // when the image or viewport changes, so the content and viewport it captured are
                // current.
                if (shown) {
                    // isZoomed is passed as a lambda so it is read fresh on each pointer event and
                    // not fixed when the handler starts.
                    detectZoomAndPan(isZoomed = { zoom.isZoomed }) { centroid, pan, change ->
                        zoom.transform(centroid, pan, change, viewport, content)
                    }
                }
            }
            .pointerInput(shown, image, viewport) {
                // The double-tap position is in frame pixels and goes to the zoom with the same
                // viewport and fitted size that pinches use.
                if (shown) detectTapGestures(onDoubleTap = { zoom.doubleTap(it, viewport, content) })
            },
        contentAlignment = Alignment.Center,
    ) {
        CardPicture(
            image = image,
            // Scaled about the centre, then moved by the pan offset.
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // Pages that are not shown leave the layer at its defaults, scale 1 with no
                    // translation, so they stay fitted.
                    if (shown) {
                        scaleX = zoom.scale
                        scaleY = zoom.scale
                        translationX = zoom.offset.x
                        translationY = zoom.offset.y
                    }
                },
            scale = ContentScale.Fit,
        )
    }
}

/** The size this image takes when fitted into [frame]. */
private fun CardImage.fittedIn(frame: Size): Size =
    fittedSize(Size(width.toFloat(), height.toFloat()), frame)

/** A round control over the image; [icon] receives the tint matching [enabled]. */
@Composable
private fun ViewerButton(
    icon: @Composable (Color) -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The padding is applied before size and background, so it stays outside the circle, and the
    // circle itself is DorlarenSize.touch across.
    IconButton(
        onClick = onClick,
        modifier = modifier
            .padding(DorlarenSpacing.lg)
            .size(DorlarenSize.touch)
            .background(MaterialTheme.dorlarenColors.viewerControl, CircleShape)
            .dorlarenPress(enabled),
        enabled = enabled,
    ) {
        // The tint passed to the icon follows enabled, so disabled arrows are drawn in the
        // disabled colour.
        icon(
            if (enabled) MaterialTheme.dorlarenColors.viewerOn
            else MaterialTheme.dorlarenColors.viewerOnDisabled
        )
    }
}

/**
 * Reports pinch and pan as centroid, pan and zoom. Gestures are only taken with more than one
 * finger down or while [isZoomed], so a single-finger swipe on an unzoomed image is left to the pager.
 */
internal suspend fun PointerInputScope.detectZoomAndPan(
    isZoomed: () -> Boolean,
    onGesture: (centroid: Offset, pan: Offset, zoom: Float) -> Unit,
) {
    // Each pass of this block handles one gesture, from the first finger down until every finger
    // is up.
    awaitEachGesture {
        // The down is accepted even when another handler has already consumed it, such as the tap
        // detector on the same page.
        awaitFirstDown(requireUnconsumed = false)
        do {
            val event = awaitPointerEvent()
            // One finger on an unzoomed image falls through, and its events are neither reported
            // nor consumed, so the pager can still swipe.
            if (event.changes.count { it.pressed } > 1 || isZoomed()) {
                // Zoom is the ratio of the pointers' current spread to their previous one and is
                // 1f for a single pointer, and pan is their average movement.
                val zoom = event.calculateZoom()
                val pan = event.calculatePan()
                // Events that neither move nor scale are skipped, so nothing is reported or
                // consumed for them.
                if (zoom != 1f || pan != Offset.Zero) {
                    onGesture(event.calculateCentroid(useCurrent = true), pan, zoom)
                    // Only the changes that moved are marked consumed, so handlers that check
                    // consumption skip them.
                    event.changes.forEach { change ->
                        if (change.positionChanged()) change.consume()
                    }
                }
            }
        } while (event.changes.any { it.pressed })
    }
}
