/*
 * Reads a picked photo from a content URI on the IO dispatcher and turns the result into a
 * PhotoRead outcome. read takes the bare MIME type and the provider's name and size, lets
 * photoRefusal turn the photo down before any bytes are opened, then streams the content through
 * readUpTo, capped at maxBytes. I/O, permission and bad-argument exceptions all become Unreadable.
 */
package com.dorlaren.customer.data

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** [PhotoReader] backed by a content resolver. */
internal class ContentResolverPhotoReader(private val resolver: ContentResolver) : PhotoReader {

    override suspend fun read(uri: String, acceptedTypes: List<String>, maxBytes: Long): PhotoRead =
        withContext(Dispatchers.IO) {
            try {
                val address = Uri.parse(uri)
                val mime = bareType(resolver.getType(address))
                val (displayName, declaredSize) = nameAndSize(address)
                // A non-null refusal is returned before the stream is opened, so a photo refused
                // on its declared type or size is never read.
                photoRefusal(mime, declaredSize, acceptedTypes, maxBytes)?.let { return@withContext it }

                val input = resolver.openInputStream(address) ?: return@withContext PhotoRead.Unreadable
                // readUpTo gives null only when the limit is passed, so null maps to TooLarge; use
                // closes the stream either way.
                val bytes = input.use { it.readUpTo(maxBytes) } ?: return@withContext PhotoRead.TooLarge

                PhotoRead.Ready(
                    PickedPhoto(
                        name = displayName ?: address.lastPathSegment ?: FALLBACK_NAME,
                        mimeType = mime,
                        bytes = bytes,
                    )
                )
            } catch (_: IOException) {
                PhotoRead.Unreadable
            } catch (_: SecurityException) {
                PhotoRead.Unreadable
            } catch (_: IllegalArgumentException) {
                PhotoRead.Unreadable
            }
        }

    private fun nameAndSize(address: Uri): Pair<String?, Long?> {
        // The projection order fixes the column indices 0 and 1 read below.
        val cursor = resolver.query(address, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
            ?: return null to null
        cursor.use {
            if (!it.moveToFirst()) return null to null
            val name = it.getString(0)?.takeIf(String::isNotBlank)
            // A missing or negative size counts as unknown, giving null.
            val size = if (it.isNull(1) || it.getLong(1) < 0L) null else it.getLong(1)
            return name to size
        }
    }

    /** Reads the stream to its end, giving up with null as soon as more than [maxBytes] have arrived. */
    private fun InputStream.readUpTo(maxBytes: Long): ByteArray? {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(16384)
        var bytesRead = 0L
        while (true) {
            val count = this.read(buffer)
            if (count < 0) break
            // With maxBytes 20000, the first 16384-byte chunk passes, but a second full chunk
            // brings the total to 32768, so null is returned before that chunk is written.
            bytesRead += count
            // Oversized, not "failed to read part of it": the caller asks for the size reason.
            if (bytesRead > maxBytes) return null
            out.write(buffer, 0, count)
        }
        return out.toByteArray()
    }

    private companion object {
        const val FALLBACK_NAME = "photo"
    }
}
