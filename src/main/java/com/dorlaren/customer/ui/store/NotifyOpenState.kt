package com.dorlaren.customer.ui.store

import com.dorlaren.customer.ui.browse.ActionFailure

/** State of the notify-me-when-it-opens request. */
data class NotifyOpenState(
    val alertId: String?,
    val busy: Boolean = false,
    val failure: ActionFailure? = null,
)
