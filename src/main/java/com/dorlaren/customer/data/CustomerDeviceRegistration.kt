package com.dorlaren.customer.data

/**
 * Timeout for device calls, in milliseconds: 5_000 is five seconds.
 */
const val DEVICE_CALL_TIMEOUT_MS = 5_000L
