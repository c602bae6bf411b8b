/*
 * Fetches a store's sections from the api, giving null on HTTP 404 and rethrowing other HTTP
 * failures.
 */
package com.dorlaren.customer.data

import retrofit2.HttpException

internal suspend fun CustomerRepository.loadStoreSections(storeId: String): StoreSectionListResponse? = try {
    api.listStoreSections(storeId)
} catch (e: HttpException) {
    if (e.code() == 404) null else throw e
}
