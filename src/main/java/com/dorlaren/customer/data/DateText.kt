package com.dorlaren.customer.data

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** One formatter for every day label - always `dd/MM/yyyy`, rendered in the given timezone
 *  rather than the phone's own zone. */
internal object DateText {
    private const val PATTERN = "dd/MM/yyyy"

    /**
     * Throws if instantIso carries no zone or offset, or timezone is not a valid zone id; the day
     * may differ from the UTC day.
     */
    fun format(instantIso: String, timezone: String): String =
        DateTimeFormatter.ofPattern(PATTERN, Locale.ENGLISH)
            .format(Instant.parse(instantIso).atZone(ZoneId.of(timezone)))
}
