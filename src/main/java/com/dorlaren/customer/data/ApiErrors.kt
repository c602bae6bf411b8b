package com.dorlaren.customer.data

import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.customer.R

/** The fallback for one failed call: a weak connection gets its own copy; anything
 *  else is a general failure. */
fun apiErrorFallbackRes(error: Throwable): Int =
    if (ApiErrorMessage.isOffline(error)) R.string.customer_error_weak_connection_description
    else R.string.customer_error_general_description
