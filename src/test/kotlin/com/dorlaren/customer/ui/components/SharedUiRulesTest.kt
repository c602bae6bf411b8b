package com.dorlaren.customer.ui.components

import android.graphics.Bitmap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.asImageBitmap
import com.dorlaren.core.ui.RemoteThumbnailLoader
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.core.ui.formatCount
import com.dorlaren.core.ui.ltrIsolate
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import android.os.Looper
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Shared display rules: bidi isolation, counts, joined meta lines and image zoom fitting. */
@RunWith(RobolectricTestRunner::class) // Compose state reads Android's build version
class SharedUiRulesTest {
    /** State writes schedule Compose's main-thread dispatcher: let it run, or later tests' Compose stalls. */
    @After fun drainMainLooper() = shadowOf(Looper.getMainLooper()).idle()

    @Test fun mixedTextIsIsolatedCountsStayLatinAndPartsJoinIsolated() {
        // First-strong isolate for text of either direction, left-to-right isolate for codes.
        assertEquals("\u2068مطعم 24\u2069", bidiIsolate("مطعم 24"))
        assertEquals("\u2066+972 50\u2069", "+972 50".ltrIsolate())

        // Grouped Latin digits whatever the device's language.
        val device = Locale.getDefault()
        try {
            Locale.setDefault(Locale.forLanguageTag("ar-EG"))
            assertEquals("1,234,567", formatCount(1_234_567))
            assertEquals("7", 7.formatCount())
        } finally {
            Locale.setDefault(device)
        }

        // Each part keeps its own direction beside the next; no parts, no text.
        assertEquals("\u2068الناصرة\u2069 · \u206812 km\u2069", listOf("الناصرة", "12 km").joinedParts())
        assertEquals("", joinedParts(emptyList()))
    }

    @Test fun imagesFitTheirFrameAndAZoomedImageNeverLeavesItsEdges() {
        val frame = Size(1000f, 1000f)
        // A wide photo fits by width, a tall one by height; while unmeasured the frame stands in.
        val wide = fittedSize(Size(2000f, 1000f), frame)
        assertEquals(Size(1000f, 500f), wide)
        assertEquals(Size(250f, 1000f), fittedSize(Size(400f, 1600f), frame))
        assertEquals(frame, fittedSize(Size.Zero, frame))

        val zoom = ImageZoom()
        // A double tap right of centre dives in 2x about the tap: the tapped point stays put.
        zoom.doubleTap(Offset(750f, 500f), frame, wide)
        assertEquals(2f, zoom.scale)
        assertEquals(Offset(-250f, 0f), zoom.offset)
        // Dragging far goes only to the edge: 2000 wide in 1000 gives 500 each side; at 2x the
        // 500-high picture is 1000 high, so it cannot move up or down at all.
        zoom.transform(Offset(500f, 500f), Offset(-5000f, 5000f), 1f, frame, wide)
        assertEquals(Offset(-500f, 0f), zoom.offset)
        // Pinching stops at 4x and never below fit; back at fit the picture recentres.
        zoom.transform(Offset(500f, 500f), Offset.Zero, 10f, frame, wide)
        assertEquals(ZOOM_MAX_SCALE, zoom.scale)
        zoom.transform(Offset(500f, 500f), Offset.Zero, 0.01f, frame, wide)
        assertEquals(1f, zoom.scale)
        assertEquals(Offset.Zero, zoom.offset)
        // A second double tap from a zoomed picture goes back to fit.
        zoom.toggle(frame, wide)
        assertTrue(zoom.isZoomed)
        zoom.toggle(frame, wide)
        assertFalse(zoom.isZoomed)

        // The viewer opens on a page in range; turning the page starts it unzoomed.
        val viewer = ImageViewerState(count = 3, startIndex = 5)
        assertEquals(2, viewer.index)
        viewer.zoom.toggle(frame)
        viewer.select(-1)
        assertEquals(0, viewer.index)
        assertFalse(viewer.zoom.isZoomed)
    }

    @Test fun aThumbnailThatFailedIsFetchedAgainAndOneThatLoadedIsKept() = runBlocking {
        val picture = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).asImageBitmap()
        val fetched = mutableListOf<String>()
        var reachable = false
        RemoteThumbnailLoader.clearCacheForTest()
        RemoteThumbnailLoader.testOverride = { url -> fetched += url; if (reachable) picture else null }
        try {
            // The override gives null and the real fetch fails too (nothing listens there).
            assertNull(RemoteThumbnailLoader.load("https://127.0.0.1:1/a.webp"))
            reachable = true
            assertSame(picture, RemoteThumbnailLoader.load("https://127.0.0.1:1/a.webp"))
            assertSame(picture, RemoteThumbnailLoader.load("https://127.0.0.1:1/a.webp"))
            assertEquals(2, fetched.size)
        } finally {
            RemoteThumbnailLoader.testOverride = null
            RemoteThumbnailLoader.clearCacheForTest()
        }
    }
}
