package com.dorlaren.customer.data

import com.dorlaren.core.network.MAX_PAGE_LIMIT
import retrofit2.HttpException

/**
 * Returns null when the store is not found (HTTP 404).
 */
internal suspend fun CustomerRepository.loadStoreProducts(storeId: String): ProductListResponse? {
    return try {
        api.listStoreProducts(storeId, MAX_PAGE_LIMIT)
    } catch (e: HttpException) {
        // A 404 yields null; any other status is rethrown.
        if (e.code() == 404) null else throw e
    }
}
