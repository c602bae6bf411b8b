package com.dorlaren.customer.data

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Formats an ISO-8601 instant as a wall-clock time ("08:00", "21:00") in the given timezone.
 */
object OpeningTime {
    /**
     * Throws on a malformed instant or unknown zone id; Locale.ENGLISH keeps the digits Latin on
     * every device.
     */
    fun format(instantIso: String, timezone: String): String =
        DateTimeFormatter.ofPattern(PATTERN, Locale.ENGLISH)
            .format(Instant.parse(instantIso).atZone(ZoneId.of(timezone)))

    /**
     * HH is the 24-hour clock, so evening times read "21:00", not "9:00".
     */
    private const val PATTERN = "HH:mm"
}
