package com.dorlaren.customer.data

import retrofit2.HttpException

/**
 * Returns null when the store is not found (HTTP 404).
 */
internal suspend fun CustomerRepository.loadStoreProducts(storeId: String): ProductListResponse? {
    return try {
        api.listStoreProducts(storeId, 50)
    } catch (e: HttpException) {
        // A 404 yields null; any other status is rethrown.
        if (e.code() == 404) null else throw e
    }
}
