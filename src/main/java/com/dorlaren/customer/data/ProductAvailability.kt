/*
 * Holds one serializable flag, with the snake_case property name serving as the serialized key.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class ProductAvailability(val is_available: Boolean)
