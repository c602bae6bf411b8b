/*
 * Wraps a decoded list of favorite entries together with its page info.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * A missing page field decodes as a default FavoritePageInfo().
 */
@Serializable
data class FavoriteListResponse(
    val items: List<FavoriteListItemResponse>,
    val page: FavoritePageInfo = FavoritePageInfo(),
)
