package com.dorlaren.customer.data

import retrofit2.HttpException

/**
 * Returns null when the store does not exist (HTTP 404).
 */
internal suspend fun CustomerRepository.loadStore(product: ProductDetailResponse, townId: String?): StoreDetailResponse? {
    return try {
        api.getStore(product.store.id, townId)
    } catch (e: HttpException) {
        // Only 404 becomes null; every other HTTP failure propagates.
        if (e.code() == 404) null else throw e
    }
}
