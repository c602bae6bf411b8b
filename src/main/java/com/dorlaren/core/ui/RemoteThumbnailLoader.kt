package com.dorlaren.core.ui

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads remote thumbnail images by URL, caching successful results in the
 * shared image cache. A failed load returns null and is not cached.
 */
object RemoteThumbnailLoader {
    /**
     * Test seam: when set, it is tried instead of the real URL fetch in
     * [fetchOverNetwork]; a null result still falls back to the network.
     */
    @Volatile
    var testOverride: (suspend (String) -> ImageBitmap?)? = null

    suspend fun load(url: String): ImageBitmap? {
        imageCache.get(url)?.let { return it }
        val loaded = testOverride?.invoke(url) ?: fetchOverNetwork(url)
        // Skipping nulls means a URL that failed is fetched again on the next call.
        if (loaded != null) {
            imageCache.put(url, loaded)
        }
        return loaded
    }

    /**
     * Runs on the IO dispatcher because reading the stream blocks.
     */
    private suspend fun fetchOverNetwork(url: String): ImageBitmap? =
        withContext(Dispatchers.IO) {
            // Malformed URLs, connection errors and read failures all become null, so callers get
            // a failed load rather than an exception.
            runCatching {
                URL(url).openStream().use { stream ->
                    BitmapFactory.decodeStream(stream)?.asImageBitmap()
                }
            }.getOrNull()
        }

    /** Test-only: resets the shared image cache between scenarios. */
    fun clearCacheForTest() = imageCache.evictAll()
}
