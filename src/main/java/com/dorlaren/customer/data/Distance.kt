package com.dorlaren.customer.data

/**
 * A distance under this counts as "nearby", not a number — so it never shows a false precision
 * like "0.0 km".
 */
const val DISTANCE_NEAR_LIMIT_M = 1000

/** Distances at 1 km and over round to the nearest half kilometre. */
const val DISTANCE_ROUNDING_STEP_M = 500

private const val METERS_PER_KILOMETER = 1000.0

/**
 * Converts an exact shop→entered-location distance into the approximate figure the customer sees:
 * "nearby" under 1 km, otherwise the kilometres rounded to the nearest half.
 */
fun approximateDistance(distanceM: Int): ApproximateDistance =
    if (distanceM < DISTANCE_NEAR_LIMIT_M) {
        ApproximateDistance(true, 1.0)
    } else {
        // Counts half-kilometre steps, ties rounding up: 1,250 m is 2.5 steps, so 3, giving 1.5
        // km; 1,740 m is 3.48 steps, so 3, also 1.5 km.
        val halves = Math.round(distanceM.toDouble() / DISTANCE_ROUNDING_STEP_M)
        ApproximateDistance(
            false,
            (halves * DISTANCE_ROUNDING_STEP_M) / METERS_PER_KILOMETER,
        )
    }
