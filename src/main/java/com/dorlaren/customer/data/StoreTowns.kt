package com.dorlaren.customer.data

import retrofit2.HttpException

internal suspend fun CustomerRepository.loadStoreTowns(): List<TownResponse>? = try {
    // getRegionId runs inside the try, so its 404 also yields null.
    readAllTowns(api, getRegionId(), null)
} catch (e: HttpException) {
    if (e.code() == 404) null else throw e
}
