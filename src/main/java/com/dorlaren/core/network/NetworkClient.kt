package com.dorlaren.core.network

import android.util.Log
import com.dorlaren.core.session.SessionStore
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Builds the HTTP clients and Retrofit services every app shares: one JSON setup, the session
 * headers ([AuthInterceptor]), the GET retry ([GetRetryInterceptor]) and a slower client for
 * uploads.
 */
object NetworkClient {

    /**
     * The JSON every call reads and writes. Unknown keys are skipped, so a newer service can add
     * fields; a null field is left out of a request body, and a missing nullable field reads as null.
     */
    val json: Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = true
        coerceInputValues = true
    }

    /** Backoffs between the attempts of a GET that failed before the service answered. */
    val GET_RETRY_DELAYS_MILLIS: List<Long> = listOf(300L, 1_000L)

    private const val CONNECT_TIMEOUT_SECONDS = 15L
    private const val READ_TIMEOUT_SECONDS = 30L
    private const val UPLOAD_TIMEOUT_SECONDS = 120L
    private const val LOG_TAG = "DorlarenHttp"

    /** The base client: session headers on every call; [logCalls] logs each call's method, URL and status. */
    fun okHttpClient(session: SessionStore, logCalls: Boolean): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(AuthInterceptor(session))
        if (logCalls) {
            builder.addInterceptor { chain ->
                val request = chain.request()
                val response = chain.proceed(request)
                Log.d(LOG_TAG, "${request.method} ${request.url} -> ${response.code}")
                response
            }
        }
        return builder.build()
    }

    /** [client] with idempotent GETs retried after a transport failure. */
    fun withGetRetry(client: OkHttpClient): OkHttpClient =
        client.newBuilder().addInterceptor(GetRetryInterceptor()).build()

    /** [client] with the longer timeouts a photo upload needs. */
    fun uploadClient(client: OkHttpClient): OkHttpClient =
        client.newBuilder()
            .readTimeout(UPLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(UPLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()

    /** A Retrofit service of [service] at [baseUrl] over [client], reading and writing [json]. */
    fun <T> createApi(service: Class<T>, client: OkHttpClient, baseUrl: String): T =
        Retrofit.Builder()
            // Retrofit needs the base to end in '/' for the relative "v1/..." paths.
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(service)
}
