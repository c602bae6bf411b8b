package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * Signals that a shop is paused for now: why it can't take requests and when it is
 * expected to reopen.
 */
@Serializable
data class PauseNotice(
    val reason_label: String? = null,
    /** Expected reopening time as sent by the server, or null when unknown. */
    val expected_return_at: String? = null,
)
