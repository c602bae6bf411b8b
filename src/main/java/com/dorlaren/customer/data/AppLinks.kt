package com.dorlaren.customer.data

import android.content.Intent
import java.net.URI
import java.net.URISyntaxException
import java.util.Locale

/**
 * Parses inbound URLs into [AppLink]s, accepting only those on [webBaseUrl]'s origin that
 * carry a well-formed id. A link that fails any check returns `null`.
 *
 * Hand it a URL string or an [Intent]. `null` means "not for us".
 */
class AppLinks(
    webBaseUrl: String,
) {
    /**
     * This is null when the base URL won't parse or lacks a scheme or host. In that case every
     * link is rejected.
     */
    private val origin: Origin? = Origin.of(webBaseUrl.trim())

    fun parse(url: String?): AppLink? {
        val origin = origin ?: return null
        val uri = uriOf(url) ?: return null
        if (!origin.matches(uri)) return null
        val path = uri.rawPath.orEmpty()
        if (!path.startsWith("/")) return null
        // For example, "/orders/ab12" splits into ["orders", "ab12"]. A trailing slash adds an
        // empty third segment, so the link is rejected.
        val segments = path.substring(1).split('/')
        // Only `/track/{token}` and `/orders/{id}`
        if (segments.size != 2) return null
        // This comes from the raw path, so the id is still percent-encoded when the patterns check
        // it.
        val id = segments[1]
        return when (segments[0]) {
            "track" -> if (TRACK_TOKEN.matches(id)) AppLink.Track(id) else null
            "orders" -> if (ORDER_ID.matches(id)) AppLink.Order(id.lowercase(Locale.ROOT)) else null
            else -> null
        }
    }

    /** The inbound URL from an intent, or null if it isn't a deep-link view. */
    fun from(intent: Intent?): AppLink? {
        if (intent == null) return null
        if (intent.action != Intent.ACTION_VIEW) return null
        // Ignore intents replayed from recents
        if ((intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) return null
        return parse(intent.dataString)
    }

    private fun uriOf(url: String?): URI? {
        if (url == null) return null
        return try {
            // A blank URL gives null, and surrounding whitespace is trimmed before parsing.
            url.takeIf { !it.isBlank() }?.let { URI(it.trim()) }
        } catch (e: URISyntaxException) {
            null
        }
    }

    /** Scheme, host and *effective* port of a URL. Scheme and host compare case-insensitively. */
    private data class Origin(
        val scheme: String,
        val host: String,
        val port: Int,
    ) {
        fun matches(uri: URI): Boolean {
            // A URL carrying user-info is rejected outright
            if (uri.userInfo != null) return false
            // A relative URI has no scheme, so this is false, and the port check is never reached.
            return uri.scheme.equals(scheme, ignoreCase = true) &&
                uri.host.equals(host, ignoreCase = true) &&
                uri.port.effectivePort(uri.scheme) == port
        }

        companion object {
            fun of(webBaseUrl: String): Origin? {
                val uri =
                    try {
                        URI(webBaseUrl)
                    } catch (e: URISyntaxException) {
                        return null
                    }
                val scheme = uri.scheme?.lowercase(Locale.ROOT) ?: return null
                val host = uri.host?.lowercase(Locale.ROOT) ?: return null
                return Origin(scheme, host, uri.port.effectivePort(scheme))
            }

            private fun Int.effectivePort(scheme: String): Int {
                if (this != -1) return this
                // Any scheme other than https is given port 80.
                return if (scheme.equals("https", ignoreCase = true)) 443 else 80
            }
        }
    }

    private companion object {
        /** A tracking token: URL-safe characters only, so a percent-encoded one is refused. */
        val TRACK_TOKEN = Regex("^[A-Za-z0-9_-]{8,256}$")

        /** An order id: UUID-shaped, either hex case (lowercased once accepted). */
        val ORDER_ID = Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")
    }
}
