package com.dorlaren.customer.data

/**
 * In-memory record of the last successful help request, kept for
 * [REGISTRATION_HELP_RELAY_MILLIS] after it was sent. Not persisted.
 */
internal class RegistrationHelpRelay {
    /** The pending request and the time its window ends. */
    data class Pending(
        val requestId: String,
        val phone: String,
        val expiresAt: Long,
    ) {
        /**
         * Prints only the request id; phone and expiresAt are left out.
         */
        override fun toString(): String = "Pending(request=$requestId)"
    }

    private var current: Pending? = null

    /** Opens a fresh window from [nowMillis]. */
    fun remember(requestId: String, phone: String, nowMillis: Long) {
        // Replaces any earlier request. With nowMillis 0, expiresAt is 1,800,000, and
        // pending(1,800,000) already returns null.
        current = Pending(requestId, phone, nowMillis + REGISTRATION_HELP_RELAY_MILLIS)
    }

    /** The outstanding request, or null once absent or expired. */
    fun pending(nowMillis: Long): Pending? = current?.takeIf { it.expiresAt > nowMillis }
}
