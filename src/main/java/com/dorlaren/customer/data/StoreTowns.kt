package com.dorlaren.customer.data

import retrofit2.HttpException

internal suspend fun CustomerRepository.loadStoreTowns(): List<TownResponse>? = try {
    // The region is the session's at call time; a 404 for its towns yields null.
    api.readAllTowns(regionId, null)
} catch (e: HttpException) {
    if (e.code() == 404) null else throw e
}
