/*
 * Fetches one product's details, returning null when the server answers 404 and rethrowing every
 * other HTTP error.
 */
package com.dorlaren.customer.data

import retrofit2.HttpException

suspend fun CartRepository.findProduct(id: String): ProductDetailResponse? = try {
    api.getProduct(id)
} catch (exception: HttpException) {
    if (exception.code() == 404) {
        null
    } else {
        throw exception
    }
}
