package com.dorlaren.customer.data

import retrofit2.HttpException

/**
 * Returns null when the region has no category tree (HTTP 404).
 */
internal suspend fun CustomerRepository.loadCategories(): CategoriesResponse? {
    return try {
        api.listCategoryTree(regionId = regionId)
    } catch (e: HttpException) {
        // Only 404 maps to null; other HTTP errors reach the caller.
        if (e.code() == 404) null else throw e
    }
}
