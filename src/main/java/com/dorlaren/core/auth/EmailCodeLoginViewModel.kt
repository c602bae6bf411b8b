/*
 * Runs a two-step email code sign-in over one state flow. requestOtp checks the email locally and
 * then calls the injected requestCode. On success it stores the request id, moves to the code step
 * and starts the resend countdown. verifyOtp needs that id and calls verifyCode. A
 * terms-acceptance-required error marks terms as required, so a later verify can send the user's
 * acceptance. Other failures show either the server's message or a string resource from
 * fallbackRes.
 */
package com.dorlaren.core.auth

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives email one-time-code sign-in: it requests a code, verifies it, runs the
 * resend countdown and handles the terms-acceptance-required response. Each caller
 * provides its own validation.
 */
open class EmailCodeLoginViewModel(
    private val requestCode: suspend (String) -> Result<OtpRequestResponse>,
    private val verifyCode: suspend (String, String, String, Boolean?) -> Result<*>,
    @param:StringRes private val emailRequiredRes: Int,
    @param:StringRes private val codeRequiredRes: Int,
    private val fallbackRes: (Throwable) -> Int,
    private val validateEmail: (String) -> Int? = { null },
    private val validateCode: (String) -> Int? = { null },
    private val asksForTerms: Boolean = true,
) : ViewModel() {

    // Every change goes through update, which applies atomically, so coroutines writing different
    // fields cannot overwrite each other's changes.
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    // Only the countdown coroutine is kept, so it can be stopped. Request and verify launches are
    // not tracked.
    private var countdownJob: Job? = null

    // Editing clears both error forms, so an old error disappears as soon as the user types.
    fun onEmailChanged(email: String) {
        _uiState.update { it.copy(email = email, errorMessage = null, errorRes = null) }
    }

    fun onCodeChanged(code: String) {
        _uiState.update { it.copy(code = code, errorMessage = null, errorRes = null) }
    }

    fun onTermsAcceptedChanged(accepted: Boolean) {
        _uiState.update {
            it.copy(termsAccepted = accepted, errorMessage = null, errorRes = null)
        }
    }

    fun requestOtp() {
        // Trimming happens before the blank check, so an email of only spaces counts as missing
        // and validateEmail never receives an empty value.
        val email = _uiState.value.email.trim()
        if (email.isBlank()) {
            _uiState.update { it.copy(errorRes = emailRequiredRes) }
            return
        }
        // A validator returns a string resource id to reject the input or null to accept it. The
        // default accepts everything.
        validateEmail(email)?.let { error ->
            _uiState.update { it.copy(errorMessage = null, errorRes = error) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null, errorRes = null) }
            requestCode(email).fold(
                onSuccess = { response ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = null,
                            requestId = response.request_id,
                            step = LoginStep.OTP,
                        )
                    }
                    startCountdown(response.resend_after_seconds)
                },
                onFailure = { error ->
                    val message = ApiErrorMessage.from(error)
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = message,
                            errorRes = if (message == null) fallbackRes(error) else null,
                        )
                    }
                },
            )
        }
    }

    // onSuccess runs inside the launched coroutine, only after verifyCode succeeds and loading has
    // been cleared.
    fun verifyOtp(onSuccess: () -> Unit) {
        val state = _uiState.value
        val email = state.email.trim()
        val code = state.code.trim()
        // Without a request id, meaning no code has been requested, the call returns without
        // showing any error.
        val requestId = state.requestId ?: return
        if (code.isBlank()) {
            _uiState.update { it.copy(errorRes = codeRequiredRes) }
            return
        }
        validateCode(code)?.let { error ->
            _uiState.update { it.copy(errorMessage = null, errorRes = error) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null, errorRes = null) }
            // Only sent when the server asked for terms and the user accepted them.
            val termsAccepted = if (state.termsRequired && state.termsAccepted) true else null
            // This uses the snapshot taken at entry, so toggling terms after tapping verify does
            // not affect this request.
            verifyCode(email, code, requestId, termsAccepted).fold(
                onSuccess = {
                    _uiState.update { it.copy(isLoading = false, errorMessage = null, errorRes = null) }
                    onSuccess()
                },
                onFailure = { error ->
                    val details = ApiErrorMessage.details(error)
                    val message = details?.message
                    if (asksForTerms && details?.code == ApiErrorMessage.TERMS_ACCEPTANCE_REQUIRED_CODE) {
                        _uiState.update {
                            // No error is shown here. termsRequired lets the UI ask for
                            // acceptance, and the next verifyOtp sends true once the user has
                            // accepted.
                            it.copy(isLoading = false, errorMessage = null, errorRes = null, termsRequired = true)
                        }
                    } else {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                errorMessage = message,
                                errorRes = if (message == null) fallbackRes(error) else null,
                            )
                        }
                    }
                },
            )
        }
    }

    fun resendOtp() {
        // canResend stays false until the countdown finishes. Resending reruns the full request,
        // including validation, a new request id and a fresh countdown.
        if (!_uiState.value.canResend) return
        requestOtp()
    }

    fun backToEmail() {
        // Stopping the countdown leaves canResend and countdownSeconds as they were. The next
        // successful request resets them.
        countdownJob?.cancel()
        _uiState.update {
            // The email and requestId are kept. Only the code and terms state are cleared.
            it.copy(
                step = LoginStep.EMAIL,
                code = "",
                errorMessage = null,
                errorRes = null,
                termsRequired = false,
                termsAccepted = false,
            )
        }
    }

    // Restarting cancels any running countdown first. With seconds = 3, countdownSeconds shows 3, 2, 1, 0
    // over about three seconds, then canResend turns true; zero or less enables resend without
    // waiting.
    private fun startCountdown(seconds: Int) {
        countdownJob?.cancel()
        _uiState.update { it.copy(countdownSeconds = seconds, canResend = false) }
        countdownJob = viewModelScope.launch {
            var remaining = seconds
            // Cancellation during delay stops the loop before canResend is set.
            while (remaining > 0) {
                delay(COUNTDOWN_TICK_MS)
                remaining--
                _uiState.update { it.copy(countdownSeconds = remaining) }
            }
            _uiState.update { it.copy(canResend = true) }
        }
    }

    private companion object {
        const val COUNTDOWN_TICK_MS = 1_000L
    }

    override fun onCleared() {
        super.onCleared()
        countdownJob?.cancel()
    }
}
