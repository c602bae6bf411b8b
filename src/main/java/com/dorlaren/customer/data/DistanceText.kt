package com.dorlaren.customer.data

import java.text.NumberFormat
import java.util.Locale

/**
 * Renders an already-rounded [km] for display in `km away` style copy.
 *
 * Pure: the [km] value arrives already rounded by [approximateDistance]; this only formats it.
 */
object DistanceText {
    /**
     * One decimal place is enough: [approximateDistance] already rounds to the nearest half
     * kilometre, so more places would only print trailing zeros.
     */
    private const val MAX_FRACTION_DIGITS = 1

    /**
     * English locale on purpose: an explicit locale keeps the output deterministic and independent
     * of the device locale's decimal separator.
     * e.g. `0.5`, `2.5`.
     */
    fun kilometres(km: Double): String {
        // NumberFormat is not thread-safe, so each call builds its own formatter rather than
        // sharing one.
        val fmt = NumberFormat.getNumberInstance(Locale.ENGLISH).apply {
            // With no minimum fraction digits, whole values print bare: 2.0 becomes "2".
            minimumFractionDigits = 0
            maximumFractionDigits = MAX_FRACTION_DIGITS
            // Without grouping, 1234.5 prints as "1234.5", not "1,234.5".
            isGroupingUsed = false
        }
        return fmt.format(km)
    }
}
