/*
 * Holds one serializable name and value pair, both required non-null strings.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class ProductExtraSpec(
    val name: String,
    val value: String,
)
