@file:JvmName("LoadStateKt")

package com.dorlaren.customer.ui.browse

import com.dorlaren.core.network.ApiErrorMessage

/** Turn a failed fetch into a [LoadState.Failed] state, carrying the request id when there is one. */
internal fun failedFrom(error: Throwable): LoadState.Failed =
    LoadState.Failed(
        weakConnection = ApiErrorMessage.isOffline(error),
        requestId = ApiErrorMessage.details(error)?.requestId,
    )
