package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * A store type label.
 */
@Serializable
data class StoreTypeSummary(val name: String)
