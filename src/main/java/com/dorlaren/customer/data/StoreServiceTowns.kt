/*
 * Fetches a store's service towns; a 404 means null, while any other HttpException is rethrown.
 */
package com.dorlaren.customer.data

import retrofit2.HttpException

internal suspend fun CustomerRepository.loadStoreServiceTowns(storeId: String): ServiceTownListResponse? = try {
    api.listStoreServiceTowns(storeId)
} catch (e: HttpException) {
    if (e.code() == 404) null else throw e
}
