/*
 * Holds timing constants: a thirty-minute recheck interval and five-second check timeout.
 */
package com.dorlaren.core.update

object UpdateTiming {
    const val RECHECK_INTERVAL_MS = 30 * 60 * 1_000L
    const val CHECK_TIMEOUT_MS = 5_000L
}
