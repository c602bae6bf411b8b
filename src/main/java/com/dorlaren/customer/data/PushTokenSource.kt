package com.dorlaren.customer.data

/**
 * Supplies the current device push token. [token] resolves the token on demand;
 * [forget] deletes the platform-cached token.
 */
interface PushTokenSource {
    /**
     * Null when no token can be resolved.
     */
    suspend fun token(): String?

    /** Deletes the platform-cached device token. No-op by default. */
    suspend fun forget() {}

    companion object {
        /** Source with no token and a no-op forget. */
        val None: PushTokenSource =
            object : PushTokenSource {
                // Always null, so callers must cope with having no token.
                override suspend fun token(): String? = null
            }
    }
}
