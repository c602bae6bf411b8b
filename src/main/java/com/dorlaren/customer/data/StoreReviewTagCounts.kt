/*
 * Fetches a store's review tag counts from the api; HTTP 404 yields null, other HTTP errors
 * rethrow.
 */
package com.dorlaren.customer.data

import retrofit2.HttpException

internal suspend fun CustomerRepository.loadStoreReviewTagCounts(storeId: String): StoreReviewTagCountsResponse? = try {
    api.listStoreReviewTags(storeId)
} catch (e: HttpException) {
    if (e.code() == 404) null else throw e
}
