/*
 * Serializable weight data: an optional unit, plus step and minimum in grams.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * Serialized keys are these snake_case property names; a missing unit decodes as null.
 */
@Serializable
data class ProductWeight(
  val unit: String? = null,
  val step_grams: Int,
  val min_grams: Int,
)
