package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/** One value of a variant combination. */
@Serializable
data class VariantCombinationValue(val value: String)
