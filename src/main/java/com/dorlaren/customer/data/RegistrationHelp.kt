package com.dorlaren.customer.data

import com.dorlaren.core.network.ApiErrorMessage
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Machine codes the help request maps onto its UI branches. */
private const val CODE_VALIDATION_FAILED = "validation_failed"
private const val CODE_RATE_LIMITED = "rate_limited"

/** How long a successful help request stays pending in [RegistrationHelpRelay]: 30 minutes. */
internal const val REGISTRATION_HELP_RELAY_MILLIS: Long = 30 * 60 * 1_000L

/**
 * Maps a thrown help-request failure onto a [RegistrationHelpFailure]; anything
 * without error details or with an unknown code is [RegistrationHelpFailure.SendFailed].
 */
internal fun registrationHelpFailure(error: Throwable): RegistrationHelpFailure {
    val details = ApiErrorMessage.details(error) ?: return RegistrationHelpFailure.SendFailed
    return when (details.code) {
        // Validation failures keep the top-level message and also pass it down as each field's
        // fallback.
        CODE_VALIDATION_FAILED -> RegistrationHelpFailure.Invalid(
            message = details.message,
            fieldMessages = fieldMessages(details.envelope, details.message),
        )
        // A missing or non-integer retry_after_seconds leaves retryAfterSeconds null.
        CODE_RATE_LIMITED -> RegistrationHelpFailure.RateLimited(
            message = details.message,
            retryAfterSeconds = details.envelope["retry_after_seconds"]
                ?.jsonPrimitive?.intOrNull,
        )
        else -> RegistrationHelpFailure.SendFailed
    }
}

/** Field name to message from the envelope's `details` array; blank messages fall back to [fallback]. */
private fun fieldMessages(envelope: JsonObject, fallback: String?): Map<String, String> {
    // A missing or non-array details field yields no field errors.
    val details = envelope["details"] as? JsonArray ?: return emptyMap()
    return details.mapNotNull { entry ->
        val obj = entry.jsonObject
        // Entries without a field name are dropped.
        val field = obj["field"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
        // A missing or blank message falls back to the top-level one; with neither, the entry is
        // dropped.
        val message = obj["message"]?.jsonPrimitive?.contentOrNull?.ifBlank { null }
            ?: fallback
            ?: return@mapNotNull null
        // If a field appears twice, toMap keeps its last message.
        field to message
    }.toMap()
}
