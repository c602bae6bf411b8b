/*
 * Lists a store's service towns, returning an empty list when the store answers 404.
 */
package com.dorlaren.customer.data

import retrofit2.HttpException

suspend fun CartRepository.loadServiceTowns(storeId: String): List<ServiceTownResponse> =
    try {
        api.listStoreServiceTowns(storeId)
    } catch (exception: HttpException) {
        // Mapping 404 to null lets the trailing ?.items ?: emptyList() yield an empty list; other
        // HTTP errors propagate.
        if (exception.code() == 404) null else throw exception
    }?.items ?: emptyList()
