package com.dorlaren.core.network

import java.io.IOException
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.HttpException

/**
 * Reads a handled service failure.
 *
 * The service answers a handled failure with its error envelope,
 * `{"error":{"code":"...","message":"..."}}`. This reads its STRUCTURED parts ([details]) and its
 * human-readable reason ([from]).
 */
object ApiErrorMessage {

    /**
     * The handled failure's HTTP status, or null when there is none: a transport failure was never
     * answered, so it has no status.
     */
    fun httpStatusCode(error: Throwable): Int? = (error as? HttpException)?.code()

    /** The human-readable `message` from a handled failure's error envelope, or null when there is none. */
    fun from(error: Throwable): String? = details(error)?.message

    /**
     * The structured parts of a handled failure: its machine `code`, the envelope's human-readable
     * `message`, and the raw JSON `error` object, for a caller that reads fields other than the
     * code off it. Null when the failure carries no error envelope (a non-HTTP error, or an
     * unreadable body).
     */
    fun details(error: Throwable): ApiErrorDetails? {
        // Only an answered failure carries an error envelope; a transport failure returns null
        // here.
        if (error !is HttpException) return null
        // Any failure reading the body reads as "no envelope" rather than throwing out of error
        // handling. peek() leaves the body unread, so a later read of the same failure (isSessionError,
        // then failedFrom) still finds the envelope.
        val body = runCatching { error.response()?.errorBody()?.source()?.peek()?.readUtf8() }.getOrNull() ?: return null
        return runCatching {
            // The lambda is inlined, so this `return` leaves details itself. A body that is not
            // JSON, or an `error` that is not an object, throws and becomes null through
            // getOrNull.
            val errorObject = NetworkClient.json.parseToJsonElement(body).jsonObject["error"]?.jsonObject
                ?: return null
            // A non-primitive `code`, `message` or `request_id` throws too, so the whole result is
            // null, not partly filled.
            ApiErrorDetails(
                code = errorObject["code"]?.jsonPrimitive?.content,
                message = errorObject["message"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() },
                envelope = errorObject,
                requestId = errorObject["request_id"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() },
            )
        }.getOrNull()
    }

    /** True when the failure is a connectivity break: the request never reached the service. */
    fun isOffline(error: Throwable): Boolean = error is IOException

    /** The error code the service sends when the current terms have not been accepted. */
    const val TERMS_ACCEPTANCE_REQUIRED_CODE = "terms_acceptance_required"
}
