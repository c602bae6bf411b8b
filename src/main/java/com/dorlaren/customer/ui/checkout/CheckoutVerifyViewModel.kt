/*
 * Drives the OTP verification step of checkout, reading the email and pending request id from the
 * shared CheckoutDraft and publishing a VerifyUiState flow plus one-shot navigation events. verify
 * sends the code, request id and consent to the repository, then either moves to the Delivery step
 * or maps the error into field-specific state through failed. resend asks for a new OTP and writes
 * the new request id and resend deadline back into the draft, so later verify calls use them. Each
 * action keeps at most one running job and drops repeated taps while that job is active.
 */
package com.dorlaren.customer.ui.checkout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CheckoutDraft
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.ui.components.OneShotEvents
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * OTP entry and terms consent for the checkout customer session: email -> OTP -> session.
 * Without a pending OTP request the flow goes back to the email step.
 */
class CheckoutVerifyViewModel internal constructor(
    private val repository: CustomerRepository,
    private val draft: CheckoutDraft,
    private val nowMillis: () -> Long,
) : ViewModel() {
    val events = OneShotEvents<CheckoutEvent>()

    /**
     * The resend deadline starts from the draft, so a recreated view model keeps the countdown
     * from the last request.
     */
    private val _state = MutableStateFlow(VerifyUiState(resendAvailableAt = draft.otpResendAvailableAt))
    val state: StateFlow<VerifyUiState> = _state.asStateFlow()

    /** The email the OTP pair was requested for, or null when none is pending (collapse back to step 1). */
    val email: String? get() = draft.email.takeIf { draft.otpRequestId != null }

    private var verifyJob: Job? = null
    private var resendJob: Job? = null

    init {
        // With no pending request id, email is null and the screen is sent straight back to the
        // email step.
        if (email == null) events.raise(CheckoutEvent.Go(CheckoutStep.Email))
    }

    fun verify(code: String, termsAccepted: Boolean) {
        // A second tap while a verify call is still running is ignored rather than queued.
        if (verifyJob?.isActive == true) return
        val address = email ?: return
        val requestId = draft.otpRequestId ?: return
        // A blank code gets the invalid-code error locally, with no repository call.
        if (code.isBlank()) {
            _state.value = _state.value.copy(
                codeError = UiText.Res(R.string.customer_checkout_verify_invalid_code),
                termsError = null,
                message = null,
            )
            return
        }
        // Clearing resent hides the "code resent" notice once a verify attempt starts.
        _state.value = _state.value.copy(
            busy = true,
            codeError = null,
            termsError = null,
            message = null,
            resent = false,
        )
        verifyJob = viewModelScope.launch {
            repository.verifyCheckoutOtp(address, code, requestId, termsAccepted).fold(
                onSuccess = {
                    _state.value = _state.value.copy(busy = false)
                    events.raise(CheckoutEvent.Go(CheckoutStep.Delivery))
                },
                onFailure = { error -> _state.value = failed(error) },
            )
        }
    }

    private fun failed(error: Throwable): VerifyUiState {
        val details = ApiErrorMessage.details(error)
        val current = _state.value.copy(busy = false)
        // The server error code picks the field: otp_invalid marks the code. A terms-acceptance
        // failure marks consent with the server text or generic copy. Anything else, including
        // errors without details, becomes the general message.
        return when (details?.code) {
            OTP_INVALID_CODE -> current.copy(codeError = UiText.Res(R.string.customer_checkout_verify_invalid_code))
            ApiErrorMessage.TERMS_ACCEPTANCE_REQUIRED_CODE -> current.copy(termsError = details?.message?.let { UiText.Plain(it) }
                ?: UiText.Res(R.string.customer_checkout_verify_generic_error))
            else -> current.copy(message = details?.message?.let { UiText.Plain(it) }
                ?: UiText.Res(R.string.customer_checkout_verify_generic_error))
        }
    }

    fun resend() {
        if (resendJob?.isActive == true) return
        val address = email ?: return
        // Clearing resent first means the notice shows again only after this request succeeds.
        _state.value = _state.value.copy(message = null, resent = false)
        resendJob = viewModelScope.launch {
            repository.requestCheckoutOtp(address).fold(
                onSuccess = { pending ->
                    draft.otpRequestId = pending.request_id
                    val availableAt = nowMillis() + pending.resend_after_seconds * 1000L
                    draft.otpResendAvailableAt = availableAt
                    _state.value = _state.value.copy(resent = true, resendAvailableAt = availableAt)
                },
                onFailure = { error ->
                    _state.value = _state.value.copy(
                        message = failureText(error, R.string.customer_checkout_email_send_error),
                    )
                },
            )
        }
    }

    private companion object {
        const val OTP_INVALID_CODE = "otp_invalid"
    }
}
