package com.dorlaren.customer.data

import retrofit2.HttpException

internal val FALL_BACK_TO_GUEST_CODES = setOf(404, 410, 401)

internal fun HttpException.isSessionEnded(): Boolean = code() == 401 && isSessionError(this)

private const val HTTP_GONE = 410

/**
 * Only 404 and 410 become null; other HTTP codes and non-HTTP exceptions propagate.
 */
private inline fun <T> goneAsNull(block: () -> T): T? = try {
    block()
} catch (e: HttpException) {
    if (e.code() == 404 || e.code() == HTTP_GONE) null else throw e
}
