package com.dorlaren.customer.ui.components

import androidx.annotation.StringRes
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.customer.R

/**
 * Joins display parts with [META_SEPARATOR], each part bidi-isolated so a right-to-left part
 * next to a left-to-right one (a store name beside a price) keeps its own order. Callers leave
 * out the missing parts; an empty list gives an empty string.
 */
fun List<String>.joinedParts(): String = joinToString(separator = META_SEPARATOR) { bidiIsolate(it) }

/** [joinedParts] for call sites that pass the list. */
@JvmName("joinedPartsOf")
fun joinedParts(parts: List<String>): String = parts.joinedParts()

/** Weekday names by index, 0 = Sunday … 6 = Saturday (the index `weekdayOf` gives). */
private val WEEKDAY_NAME_RES = listOf(
    R.string.customer_weekday_sunday,
    R.string.customer_weekday_monday,
    R.string.customer_weekday_tuesday,
    R.string.customer_weekday_wednesday,
    R.string.customer_weekday_thursday,
    R.string.customer_weekday_friday,
    R.string.customer_weekday_saturday,
)

/** The name of weekday [weekday] (0 = Sunday … 6 = Saturday). */
@StringRes
fun weekdayNameRes(weekday: Int): Int = WEEKDAY_NAME_RES[weekday]

/** [weekdayNameRes] in extension form. */
@StringRes
@JvmName("weekdayNameResOf")
fun Int.weekdayNameRes(): Int = weekdayNameRes(this)
