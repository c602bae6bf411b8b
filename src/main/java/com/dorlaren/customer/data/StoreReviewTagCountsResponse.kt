/*
 * Serializable wrapper that holds a list of StoreReviewTagCount entries under one "items" field.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class StoreReviewTagCountsResponse(val items: List<StoreReviewTagCount>)
