package com.dorlaren.core.network

import com.dorlaren.core.session.SessionStore
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the request headers every service call carries:
 *
 * - `Authorization: Bearer <session token>` when a session token is stored.
 * - `Accept-Language` from [SessionStore.preferredLanguage], so the service localizes content,
 *   *unless the call set one of its own*.
 * - `Accept: application/json`.
 *
 * The bearer is read PER REQUEST, not once at construction, so a token stored or cleared later
 * (sign-out) is reflected immediately without rebuilding the client.
 *
 * When a request that actually carried a session token comes back `401 Unauthorized`, that token is
 * cleared through [SessionStore.clearSessionIfCurrent], which is a no-op when a newer token is
 * already stored. The `401` itself is returned to the caller unchanged so the rejected call still
 * surfaces as a normal failure.
 */
class AuthInterceptor(
    private val sessionStore: SessionStore,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val builder = original.newBuilder()

        // The token is read once and kept, so the 401 check below compares against the token this
        // request actually carried, not one stored meanwhile.
        val sentToken = sessionStore.sessionToken
        if (!sentToken.isNullOrBlank()) {
            // header() replaces any Authorization the call set itself.
            builder.header("Authorization", "Bearer $sentToken")
        }

        // A call that names its own `Accept-Language` is left alone. Every other call inherits the
        // language this install prefers.
        if (original.header("Accept-Language") == null) {
            builder.header("Accept-Language", sessionStore.preferredLanguage)
        }
        // This always overrides an Accept the call set.
        builder.header("Accept", "application/json")

        val response = chain.proceed(builder.build())
        // A 401 on a call sent without a token clears nothing.
        if (response.code == HTTP_UNAUTHORIZED && !sentToken.isNullOrBlank()) {
            // Clears only if the stored token is still the one this request carried; a newer token
            // stored mid-flight (a concurrent sign-in) is left untouched.
            sessionStore.clearSessionIfCurrent(sentToken)
        }
        // The response body is left unread, so the caller still reads the 401's error envelope.
        return response
    }

    private companion object {
        const val HTTP_UNAUTHORIZED = 401
    }
}
