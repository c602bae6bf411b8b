package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * Availability of a single variant. [is_available] defaults to true when the
 * field is absent.
 */
@Serializable
data class VariantAvailability(val is_available: Boolean = true)
