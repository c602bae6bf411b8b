package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/** Why a search page came back empty, as the server words it. */
@Serializable
data class ZeroResult(
    val reason: String? = null,
)
