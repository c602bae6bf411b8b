/*
 * Fetches a store's reviews sorted by REVIEWS_SORT_NEWEST; HTTP 404 yields null, other HTTP errors
 * propagate.
 */
package com.dorlaren.customer.data

import retrofit2.HttpException

internal suspend fun CustomerRepository.loadStoreReviews(storeId: String): ReviewsListResponse? = try {
    api.listStoreReviews(storeId, REVIEWS_SORT_NEWEST)
} catch (e: HttpException) {
    if (e.code() == 404) null else throw e
}
