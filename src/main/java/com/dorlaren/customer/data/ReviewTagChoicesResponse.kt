/*
 * Decodes the selectable review tags and a per-review cap; absent fields become an empty list and
 * zero.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class ReviewTagChoicesResponse(val items: List<ReviewTagResponse> = emptyList(), val max_per_review: Int = 0)
