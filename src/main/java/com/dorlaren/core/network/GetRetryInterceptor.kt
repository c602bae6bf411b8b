package com.dorlaren.core.network

import java.io.IOException
import java.net.UnknownServiceException
import javax.net.ssl.SSLPeerUnverifiedException
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Retries an idempotent read that failed before the service answered.
 *
 * The cases this catches are the ones where a failed request usually succeeds on the next
 * attempt: a pooled connection that had already broken while idle, a momentary network drop, a
 * reset connection. Because a GET changes nothing on the service, sending it again is safe.
 * Other methods are never retried here; they are left to the caller.
 *
 * It retries only what [isWorthTryingAgain] calls transient. A handled error (the service
 * answered) passes through untouched, and a cancelled request is never retried.
 */
class GetRetryInterceptor(
    private val delaysMillis: List<Long>,
    private val pause: RetryPause,
) : Interceptor {

    /** Uses the client's default GET retry backoffs and a thread-sleeping pause. */
    constructor() : this(
        delaysMillis = NetworkClient.GET_RETRY_DELAYS_MILLIS,
        pause = ThreadPause,
    )

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Non-GET calls are sent once; a failure reaches the caller untouched.
        if (request.method != GET) return chain.proceed(request)

        var attempt = 0
        while (true) {
            try {
                // An answered response of any status, 5xx included, is returned here and never
                // retried.
                return chain.proceed(request)
            } catch (failure: IOException) {
                // attempt indexes delaysMillis, so with two delays a GET is sent at most three
                // times; an empty list means no retry.
                val haveARetry = attempt < delaysMillis.size
                if (!haveARetry || !isWorthTryingAgain(failure) || chain.call().isCanceled()) throw failure
                // A cancel during the wait throws from inside this catch, so it leaves the loop
                // instead of being retried.
                waitFor(delaysMillis[attempt], chain.call())
                attempt++
            }
        }
    }

    /**
     * A connectivity break, and not a failure of how the request is protected. An unverified peer
     * answers the same way every time the request is sent, so sending it again only delays the error.
     */
    private fun isWorthTryingAgain(failure: IOException): Boolean = when (failure) {
        is SSLPeerUnverifiedException,
        is UnknownServiceException,
        -> false
        else -> true
    }

    /** Waits out the backoff in slices, so canceling the call interrupts a wait that would be long. */
    private fun waitFor(millis: Long, call: Call) {
        var remaining = millis
        while (remaining > 0) {
            if (call.isCanceled()) throw IOException("Canceled")
            // A 600 ms delay waits as 250, 250 and 100, checking for a cancel before each slice.
            val slice = minOf(remaining, CANCEL_CHECK_MILLIS)
            pause.pauseFor(slice)
            remaining -= slice
        }
        // A cancel during the last slice still stops the request from being sent again.
        if (call.isCanceled()) throw IOException("Canceled")
    }

    companion object {
        private const val GET = "GET"

        /** How often a waiting retry checks whether its call was canceled meanwhile. */
        const val CANCEL_CHECK_MILLIS = 250L
    }
}
