package com.dorlaren.customer.data

import java.util.concurrent.CancellationException

/**
 * Similar items are only offered when the product itself is unavailable;
 * any failure yields an empty list.
 */
internal suspend fun CustomerRepository.loadSimilarProducts(product: ProductDetailResponse, townId: String?): List<SearchProductResult> {
    if (product.availability.is_available) return emptyList()
    return try {
        api.getSimilarInTown(product.id, townId).items
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        emptyList()
    }
}
