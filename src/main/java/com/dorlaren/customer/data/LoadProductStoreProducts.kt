package com.dorlaren.customer.data

import com.dorlaren.core.network.MAX_PAGE_LIMIT
import retrofit2.HttpException

/**
 * Returns null when the product's store is not found (HTTP 404).
 */
internal suspend fun CustomerRepository.loadProductStoreProducts(product: ProductDetailResponse): ProductListResponse? {
    return try {
        api.listStoreProducts(product.store.id, MAX_PAGE_LIMIT)
    } catch (e: HttpException) {
        // Only 404 becomes null; other HTTP failures reach the caller.
        if (e.code() == 404) null else throw e
    }
}
