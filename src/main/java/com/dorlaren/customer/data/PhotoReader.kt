package com.dorlaren.customer.data

/**
 * Reads a picked photo, given by an opaque platform reference, into bytes the app can
 * send, checking it against [acceptedTypes] and [maxBytes].
 */
interface PhotoReader {
    suspend fun read(
        uri: String,
        acceptedTypes: List<String>,
        maxBytes: Long,
    ): PhotoRead

    /** Reads nothing. */
    data object None : PhotoReader {
        /**
         * Ignores the uri, types and limit and always yields Unreadable, so callers still get a
         * failure result.
         */
        override suspend fun read(
            uri: String,
            acceptedTypes: List<String>,
            maxBytes: Long,
        ): PhotoRead = PhotoRead.Unreadable
    }
}
