/*
 * Shows a remote image, trying the primary URL and then the fallback, and paints a plain colored
 * box until an image arrives or when neither loads. A LaunchedEffect keyed on both URLs does the
 * loading and writes into remembered state, which triggers recomposition. A bitmap LRU cache with
 * an 8 MiB byte budget is declared alongside.
 */
package com.dorlaren.core.ui

import android.util.LruCache
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import com.dorlaren.core.theme.dorlarenColors

@Composable
fun RemoteThumbnail(
    url: String?,
    modifier: Modifier = Modifier,
    fallbackUrl: String? = null,
    color: Color? = null,
    contentScale: ContentScale = ContentScale.Crop,
) {
    // Keying on both URLs resets the state to null when either one changes, so a stale image never
    // shows under a new URL.
    var bitmap by remember(url, fallbackUrl) { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(url, fallbackUrl) {
        // Try the primary URL first, then the fallback; keep the first image that loads.
        bitmap = listOf(url, fallbackUrl)
            .filterNot { it.isNullOrBlank() }
            .firstNotNullOfOrNull { RemoteThumbnailLoader.load(it!!) }
    }

    // Copying the delegated state into a local lets the null check smart-cast it.
    val loaded = bitmap
    if (loaded != null) {
        Image(
            bitmap = loaded,
            contentDescription = null,
            modifier = modifier.fillMaxSize(),
            contentScale = contentScale,
        )
    } else {
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(color ?: MaterialTheme.dorlarenColors.skeletonBase),
        )
    }
}

internal val imageCache = object : LruCache<String, ImageBitmap>(IMAGE_CACHE_BYTES) {
    override fun sizeOf(key: String, value: ImageBitmap): Int {
        // Counts four bytes per pixel. A 256×256 bitmap costs 262,144 bytes, so the 8 MiB budget
        // holds 32 of them before the least recently used entries are evicted.
        return value.width * value.height * BYTES_PER_PIXEL
    }
}

private const val IMAGE_CACHE_BYTES = 8 * 1024 * 1024
private const val BYTES_PER_PIXEL = 4
