package com.dorlaren.customer.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.dorlaren.customer.data.IllustrationImage
import com.dorlaren.customer.data.IllustrationItem
import com.dorlaren.customer.data.IllustrationsResponse
import com.dorlaren.customer.data.toIllustrationImage
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Holds the remotely loaded illustration images, keyed by logical key. [of] returns null
 * until they have been loaded.
 */
object Illustrations {
    /**
     * Null means not loaded yet, unlike a loaded empty map. Because this is Compose state, readers
     * recompose when it is published.
     */
    private val loaded = mutableStateOf<Map<String, IllustrationImage>?>(null)
    private val mutex = Mutex()

    /** Currently loaded illustrations (empty until [ensureLoaded] completes). */
    val all: Map<String, IllustrationImage>
        get() = loaded.value ?: emptyMap()

    /** Lookup by logical key; null until loaded. */
    fun of(key: String): IllustrationImage? = all[key]

    /** Idempotently fetch + publish once; a failed [load] leaves the cache empty. */
    suspend fun ensureLoaded(load: suspend () -> IllustrationsResponse) {
        if (loaded.value != null) return
        mutex.withLock {
            // Recheck under the lock, because another caller may have published while this one
            // waited.
            if (loaded.value != null) return
            // A failed load publishes nothing, so loaded stays null and the next call retries.
            val items = runCatching { load() }.getOrNull() ?: return
            // With duplicate keys, associate keeps the last item.
            loaded.value = items.items.associate { it.key to it.toIllustrationImage() }
        }
    }

    /** Test-only cache reset. */
    fun resetForTest() {
        loaded.value = null
    }

    /** Test-only seed of an already-resolved set. */
    fun publishForTest(items: List<IllustrationItem>) {
        loaded.value = items.associate { it.key to it.toIllustrationImage() }
    }
}
