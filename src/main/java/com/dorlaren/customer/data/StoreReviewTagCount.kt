/*
 * Serializable record pairing a tag id and label with an integer count, all required.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class StoreReviewTagCount(val id: String, val label: String, val count: Int)
