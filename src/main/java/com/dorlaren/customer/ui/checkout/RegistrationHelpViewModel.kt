package com.dorlaren.customer.ui.checkout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.RegistrationHelpFailure
import com.dorlaren.customer.data.RegistrationHelpRelay
import com.dorlaren.customer.data.registrationHelpFailure
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Used to round retry seconds up to whole minutes: 61 s gives (61 + 59) / 60 = 2, and 0 s gives 0,
 * which is lifted to 1.
 */
private const val SECONDS_PER_MINUTE: Int = 60

// Keys of the server's per-field error messages for our two inputs.
private const val FIELD_NAME: String = "name"
private const val FIELD_PHONE: String = "phone"

/**
 * Sends a registration-help request for the given [name] + [phone] in [townId] and, on
 * success, remembers the issued request id in [RegistrationHelpRelay].
 *
 * A duplicate send while one is in flight is ignored.
 */
internal class RegistrationHelpViewModel(
    private val repository: CustomerRepository,
    private val relay: RegistrationHelpRelay,
    private val townId: String,
    private val nowMillis: () -> Long,
) : ViewModel() {

    /**
     * The phone to prefill the help step's field with: the relay's still-pending phone
     * if there is one, else an empty string.
     */
    val prefillPhone: String
        get() = relay.pending(nowMillis())?.phone.orEmpty()

    private val _state = MutableStateFlow(RegistrationHelpUiState())
    val state: StateFlow<RegistrationHelpUiState> = _state.asStateFlow()

    private var submitJob: Job? = null

    /**
     * Set to `true` after a successful send and cleared back to `false` by
     * [sentHandled] after the view has consumed it.
     */
    private val _sent = MutableStateFlow(false)
    val sent: StateFlow<Boolean> = _sent.asStateFlow()

    fun submit(name: String, phone: String) {
        // A second tap while a send is still running is dropped; a completed or cancelled job does
        // not block a new send.
        if (submitJob?.isActive == true) return
        // A new state also clears the previous message and field errors for this attempt.
        _state.value = RegistrationHelpUiState(busy = true)
        submitJob = viewModelScope.launch {
            repository.requestRegistrationHelp(name, phone, townId)
                .onSuccess { response ->
                    // Seeds the relay with the issued request id and the phone it was sent for.
                    relay.remember(response.request_id, phone, nowMillis())
                    // Busy and errors are cleared before sent is raised, so the view finds an idle
                    // form when it reacts.
                    _state.value = RegistrationHelpUiState()
                    // This stays true until sentHandled runs; another success before then emits
                    // nothing, since StateFlow skips equal values.
                    _sent.value = true
                }
                .onFailure { throwable -> _state.value = refused(registrationHelpFailure(throwable)) }
        }
    }

    /** Clears [sent] after the view has consumed it. */
    fun sentHandled() {
        _sent.value = false
    }

    /** Maps a refused send to the shopper-facing state: a message plus any per-field errors. */
    private fun refused(failure: RegistrationHelpFailure): RegistrationHelpUiState =
        when (failure) {
            is RegistrationHelpFailure.Invalid -> RegistrationHelpUiState(
                message = failure.message?.let { UiText.Plain(it) }
                    ?: UiText.Res(R.string.customer_registration_help_send_error),
                nameError = failure.fieldMessages[FIELD_NAME]?.let { UiText.Plain(it) },
                phoneError = failure.fieldMessages[FIELD_PHONE]?.let { UiText.Plain(it) },
            )
            is RegistrationHelpFailure.RateLimited -> RegistrationHelpUiState(
                message = when (val retry = failure.retryAfterSeconds) {
                    // With no retry time, the server's message is used, or else the generic send
                    // error.
                    null -> failure.message?.let { UiText.Plain(it) }
                        ?: UiText.Res(R.string.customer_registration_help_send_error)
                    else -> UiText.ResCount(R.string.customer_registration_help_rate_limited, minutesToWait(retry))
                },
            )
            // SendFailed carries no detail, so only the generic message is shown.
            RegistrationHelpFailure.SendFailed -> RegistrationHelpUiState(
                message = UiText.Res(R.string.customer_registration_help_send_error),
            )
        }

    /** Seconds to wait → whole minutes (round up, floor 1) for the rate-limited message. */
    private fun minutesToWait(seconds: Int): Int =
        maxOf(1, (seconds + SECONDS_PER_MINUTE - 1) / SECONDS_PER_MINUTE)
}
