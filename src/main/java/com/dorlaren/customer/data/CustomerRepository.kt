package com.dorlaren.customer.data

import retrofit2.HttpException

const val CUSTOMER_CHANGE_EMAIL_PURPOSE = "change_email"
const val CUSTOMER_CHECKOUT_PURPOSE = "checkout"
const val CUSTOMER_LINK_EMAIL_PURPOSE = "link_email"
const val CUSTOMER_SIGNIN_PURPOSE = "signin"
const val REVIEWS_SORT_NEWEST = "newest"
private const val UNREAD_COUNT_PROBE_LIMIT = 1

/**
 * Runs [block] and returns its result, or null when it fails with HTTP 404.
 * Any other HTTP error is rethrown.
 */
inline fun <T> notFoundAsNull(block: () -> T): T? =
    try {
        // Because the function is inline, block may call suspend functions when used inside one.
        block()
    } catch (e: HttpException) {
        // Only a 404 becomes null. Non-HTTP exceptions are not caught here at all.
        if (e.code() != 404) {
            throw e
        }
        null
    }

/**
 * The customer app's data access, backed by [DorlarenCustomerApi].
 */
internal class CustomerRepository(
    val api: DorlarenCustomerApi,
)
