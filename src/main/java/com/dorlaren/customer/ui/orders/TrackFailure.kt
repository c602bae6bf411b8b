package com.dorlaren.customer.ui.orders

import com.dorlaren.customer.data.TrackingCancelRefusedException

/**
 * A tracking-action failure carrying the server-provided message when present, else the
 * resource fallback is chosen by the screen.
 */
data class TrackFailure(
    val serverMessage: String?,
    val reason: TrackingCancelRefusedException.Reason? = null,
)
