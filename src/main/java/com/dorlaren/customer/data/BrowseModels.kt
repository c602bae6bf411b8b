package com.dorlaren.customer.data

// Zero-result reason: the active filters leave nothing to show.
const val ZERO_REASON_FILTERS_TOO_NARROW = "filters_too_narrow"

// Badge kind for a paused store.
const val BADGE_STORE_PAUSED = "store_paused"
