package com.dorlaren.customer.data

import com.dorlaren.core.network.ApiErrorDetails
import com.dorlaren.core.network.ApiErrorMessage
import java.time.Instant
import java.time.ZoneId

/** URI scheme for phone links. */
const val TEL_SCHEME = "tel:"

/**
 * Builds a `tel:` link from [phone], keeping only its digits and a leading plus sign.
 */
fun toTelHref(phone: String): String {
    // Trimming first stops leading whitespace from hiding the plus. For example, " +44 (20) 7946"
    // gives "tel:+44207946". Blank input gives "tel:".
    val trimmed = phone.trim()
    // isDigit also accepts non-ASCII Unicode digits.
    val digits = trimmed.filter { it.isDigit() }
    val plus = if (trimmed.startsWith("+")) "+" else ""
    return "$TEL_SCHEME$plus$digits"
}

const val DAYS_IN_WEEK = 7

/**
 * Weekday index (0=Sun..6=Sat) of [instant] in [timezone].
 * This maps `DayOfWeek` (1=Mon..7=Sun) to it.
 */
fun weekdayOf(instant: Instant, timezone: String): Int =
    instant.atZone(ZoneId.of(timezone)).dayOfWeek.value % DAYS_IN_WEEK

/**
 * Millis from [now] until the next local midnight in [timezone] (DST-safe: resolves the
 * zone's midnight, not device time). Always at least 1.
 */
fun millisUntilNextMidnight(now: Instant, timezone: String): Long {
    // ZoneId.of throws for an unknown zone id.
    val zone = ZoneId.of(timezone)
    val zoned = now.atZone(zone)
    // If midnight falls in a DST gap, atStartOfDay gives the first valid time that day.
    val nextMidnight = zoned.toLocalDate().plusDays(1).atStartOfDay(zone)
    val delta = nextMidnight.toInstant().toEpochMilli() - now.toEpochMilli()
    // The result is never below 1, so a delay built from it is never zero.
    return delta.coerceAtLeast(1L)
}

/** UUID-shaped check for [value]. */
fun isEntityId(value: String): Boolean = UUID_SHAPE.matches(value)

/**
 * This checks shape only. It accepts either hex case and does not check version or variant digits.
 */
private val UUID_SHAPE = Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")

/**
 * Error codes that mean the session is over.
 */
private val SESSION_ERROR_CODES = setOf("unauthenticated", "session_expired")

fun isSessionError(error: Throwable): Boolean = ApiErrorMessage.details(error)?.let(::isSessionError) == true

/**
 * Null details, or a null code, give false.
 */
fun isSessionError(details: ApiErrorDetails?): Boolean = details?.code in SESSION_ERROR_CODES
