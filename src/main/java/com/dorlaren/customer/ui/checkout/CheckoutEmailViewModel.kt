/*
 * Runs the email step of checkout. On creation it loads the cart's checkout entry, and when the
 * repository reports a recognized session it emits a navigation event straight to delivery.
 * Otherwise the screen collects email, phone and name. Submit turns them into per-field errors and
 * requests an OTP through the repository only when none remain. A successful request copies the
 * inputs and OTP data into the shared draft before emitting Verify, while a failure is exposed as
 * UI text.
 */
package com.dorlaren.customer.ui.checkout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CheckoutDraft
import com.dorlaren.customer.data.CheckoutEntry
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.isLikelyEmail
import com.dorlaren.customer.data.isLikelyPhone
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.browse.failedFrom
import com.dorlaren.customer.ui.components.OneShotEvents
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Checkout entry step: loads the checkout entry (skip to delivery or collect the
 * guest email), computes inline field errors and submit state, and requests the
 * OTP code.
 */
internal class CheckoutEmailViewModel(
    private val repository: CustomerRepository,
    private val draft: CheckoutDraft,
    private val cartId: String,
    private val nowMillis: () -> Long,
) : ViewModel() {
    public val events: OneShotEvents<CheckoutEvent> = OneShotEvents()

    private val _entry = MutableStateFlow<LoadState<CheckoutEntry>>(LoadState.Loading)
    public val entry: StateFlow<LoadState<CheckoutEntry>> = _entry.asStateFlow()

    private val _errors = MutableStateFlow(EmailFieldErrors())
    public val errors: StateFlow<EmailFieldErrors> = _errors.asStateFlow()

    /**
     * Holds the last OTP request failure, and null means none. Each submit clears it before
     * validating.
     */
    private val _failure = MutableStateFlow<UiText?>(null)
    public val failure: StateFlow<UiText?> = _failure.asStateFlow()

    private val _busy = MutableStateFlow(false)
    public val busy: StateFlow<Boolean> = _busy.asStateFlow()

    /** Checkout draft that this step fills in once the OTP request succeeds. */
    public val prefill: CheckoutDraft
        get() = draft

    private var loadJob: Job? = null
    private var submitJob: Job? = null

    init {
        load()
    }

    public fun load() {
        // Cancelling the earlier load keeps a slow, stale response from overwriting the state a
        // retry has just reset.
        loadJob?.cancel()
        _entry.value = LoadState.Loading
        loadJob =
            viewModelScope.launch {
                repository.carts.loadCheckoutEntry(cartId)
                    .onSuccess { value ->
                        _entry.value = LoadState.Loaded(value)
                        // A recognized session goes straight on; Guest stays to
                        // collect the email.
                        if (value == CheckoutEntry.SkipToDelivery) {
                            events.raise(CheckoutEvent.Go(CheckoutStep.Delivery))
                        }
                    }
                    .onFailure { _entry.value = failedFrom(it) }
            }
    }

    public fun submit(
        email: String,
        phone: String,
        name: String,
    ) {
        // A second tap while a request is active is ignored, so the OTP is requested once and the
        // draft is written once.
        if (submitJob?.isActive == true) return
        val trimmedEmail = email.trim()
        val trimmedPhone = phone.trim()
        val trimmedName = name.trim()
        // Each field maps to a string resource when invalid and to null when valid. For example, a
        // name of "   " trims to "" and gets the invalid-name message.
        val next =
            EmailFieldErrors(
                email = if (isLikelyEmail(trimmedEmail)) null else R.string.customer_checkout_email_invalid_email,
                phone = if (isLikelyPhone(trimmedPhone)) null else R.string.customer_checkout_email_invalid_phone,
                name = if (trimmedName.isEmpty()) R.string.customer_checkout_email_invalid_name else null,
            )
        _errors.value = next
        // Clear the previous request failure.
        _failure.value = null
        // Errors are published before this return, so the screen shows every invalid field at
        // once.
        if (next.any) return
        _busy.value = true
        submitJob =
            viewModelScope.launch {
                repository.requestCheckoutOtp(trimmedEmail)
                    .onSuccess { response ->
                        draft.email = trimmedEmail
                        draft.otpRequestId = response.request_id
                        // Turns the server's relative delay into an absolute deadline on the
                        // nowMillis clock. For example, a now of 1,000,000 ms with
                        // resend_after_seconds of 30 gives 1,030,000.
                        draft.otpResendAvailableAt = nowMillis() + response.resend_after_seconds * 1_000L
                        draft.customerName = trimmedName
                        draft.customerPhone = trimmedPhone
                        // The draft is filled before this event, so the Verify step reads the new
                        // request id.
                        events.raise(CheckoutEvent.Go(CheckoutStep.Verify))
                    }.onFailure { error ->
                        _failure.value =
                            failureText(error, R.string.customer_checkout_email_send_error)
                    }
                // This runs after either branch, so busy is cleared on failure as well as on
                // success.
                _busy.value = false
            }
    }
}
