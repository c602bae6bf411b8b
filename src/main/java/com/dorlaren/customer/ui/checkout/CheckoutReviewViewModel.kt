package com.dorlaren.customer.ui.checkout

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dorlaren.customer.R
import com.dorlaren.customer.data.CartRepository
import com.dorlaren.customer.data.CheckoutDraft
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.FULFILMENT_DELIVERY
import com.dorlaren.customer.data.OrderCreateRequest
import com.dorlaren.customer.data.ReviewOutcome
import com.dorlaren.customer.data.isLikelyPhone
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.browse.failedFrom
import com.dorlaren.customer.ui.components.OneShotEvents

import java.util.UUID

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import retrofit2.HttpException

/** Checkout review: loads the totals, applies and removes coupons, and places the order. */
internal class CheckoutReviewViewModel(
    private val repository: CustomerRepository,
    private val draft: CheckoutDraft,
    private val cartId: String,
    private val townId: String,
    private val saved: SavedStateHandle = SavedStateHandle(),
    private val newKey: () -> String = { UUID.randomUUID().toString() },
) : ViewModel() {

    private val _state = MutableStateFlow<LoadState<ReviewOutcome>>(LoadState.Loading)
    val state: StateFlow<LoadState<ReviewOutcome>> = _state.asStateFlow()

    val events = OneShotEvents<CheckoutEvent>()

    /** True while the draft lacks a customer name or phone. */
    val needsContact: Boolean get() = draft.customerName.isNullOrBlank() || draft.customerPhone.isNullOrBlank()

    val note: String get() = draft.note.orEmpty()

    private val _prefill = MutableStateFlow(ReviewPrefill(draft.customerName, draft.customerPhone))
    val prefill: StateFlow<ReviewPrefill> = _prefill.asStateFlow()

    private val _contactErrors = MutableStateFlow(ReviewFieldErrors())
    val contactErrors: StateFlow<ReviewFieldErrors> = _contactErrors.asStateFlow()

    private val _message = MutableStateFlow<UiText?>(null)
    val message: StateFlow<UiText?> = _message.asStateFlow()
    private val _couponError = MutableStateFlow<UiText?>(null)
    val couponError: StateFlow<UiText?> = _couponError.asStateFlow()
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    /** Busy while a coupon is being applied or removed. */
    private val _couponBusy = MutableStateFlow(false)
    val couponBusy: StateFlow<Boolean> = _couponBusy.asStateFlow()

    private var placed = false
    private var loadJob: Job? = null
    private var couponJob: Job? = null
    private var placeJob: Job? = null

    /** Incremented by every [read]; a read whose number is no longer current drops its result. */
    private var epoch = 0
    // Restores a key saved before an earlier order attempt, so a repeated request after the state
    // is restored carries the same key.
    private var idempotencyKey: String =
        pendingKey ?: newKey()

    /** An order has been placed or is being placed right now. */
    private val orderInFlight get() = placed || placeJob?.isActive == true

    // pendingKey and carts have no backing fields, so load() can read them here even though they
    // are declared further down.
    init {
        load()
    }

    /** A fresh load: cancels the running one and shows the loading state. */
    fun load() {
        loadJob?.cancel()
        _state.value = LoadState.Loading
        read()
    }

    /** Reads the review without switching to the loading state; a new idempotency key is
     *  taken unless an order key is pending or an order is being placed. */
    private fun read(): Job {
        val mine = ++epoch
        // Each new read of the totals gets a fresh key. A pending key, or one in use by a running
        // order request, is kept so a retry can be matched to the first attempt.
        if (pendingKey == null && placeJob?.isActive != true) idempotencyKey = newKey()
        return viewModelScope.launch {
            val result = carts.loadReview(cartId, draft, townId)
            // A later read, or a coupon change, has started since this one. Dropping this result
            // keeps an older review from overwriting a newer one.
            if (mine != epoch) return@launch
            val outcome = result.getOrElse {
                _state.value = failedFrom(it)
                return@launch
            }
            when (outcome) {
                ReviewOutcome.SessionEnded -> events.raise(CheckoutEvent.Go(CheckoutStep.Email))
                ReviewOutcome.BackToDelivery -> events.raise(CheckoutEvent.Go(CheckoutStep.Delivery))
                // No navigation; the screen shows this outcome itself.
                ReviewOutcome.NotFound -> Unit
                is ReviewOutcome.Ready -> prefillContact(outcome)
            }
            // The profile lookup above can suspend, so a newer read may have started meanwhile.
            if (mine != epoch) return@launch
            _state.value = LoadState.Loaded(outcome)
        }.also { loadJob = it }
    }

    private suspend fun prefillContact(outcome: ReviewOutcome.Ready) {
        // The draft's own name and phone win. Otherwise the profile name and the address phone are
        // used.
        if (!needsContact) return
        val name = draft.customerName?.takeIf { it.isNotBlank() }
            ?: repository.getProfile().getOrNull()?.name?.takeIf { it.isNotBlank() }
        val phone = draft.customerPhone?.takeIf { it.isNotBlank() } ?: outcome.address?.phone
        _prefill.value = ReviewPrefill(name, phone)
    }

    private fun changeCoupon(action: suspend () -> Result<Unit>) {
        _couponError.value = null
        _couponBusy.value = true
        couponJob = viewModelScope.launch {
            action()
                .onSuccess {
                    // The cart changed, so a pending order key and total no longer apply.
                    pendingKey = null
                    pendingTotal = null
                    // Waits for the reload, so couponBusy stays true until the new totals are
                    // shown.
                    read().join()
                }
                .onFailure {
                    if (it is HttpException && it.code() == UNAUTHORIZED) {
                        events.raise(CheckoutEvent.Go(CheckoutStep.Email))
                    } else {
                        _couponError.value = failureText(it, R.string.customer_checkout_review_generic_error)
                    }
                }
            _couponBusy.value = false
        }
    }

    fun applyCoupon(code: String) {
        // A coupon change alters the total, so it is refused while an order is pending or placed.
        if (couponJob?.isActive == true || orderInFlight) return
        val text = code.trim()
        if (text.isEmpty()) {
            _couponError.value = UiText.Res(R.string.customer_checkout_review_coupon_required)
            return
        }
        changeCoupon { carts.applyCoupon(cartId, text) }
    }

    fun removeCoupon() {
        if (couponJob?.isActive == true || orderInFlight) return
        changeCoupon { carts.removeCoupon(cartId) }
    }

    fun place(note: String, name: String, phone: String) {
        if (orderInFlight || couponJob?.isActive == true) return
        // Only a loaded Ready outcome can be ordered. In any other state the call does nothing.
        val ready = (_state.value as? LoadState.Loaded)?.value as? ReviewOutcome.Ready ?: return
        val model = ready.model
        if (!model.canCheckout) return

        val customerName: String
        val customerPhone: String
        if (needsContact) {
            customerName = name.trim()
            customerPhone = phone.trim()
            val errors = ReviewFieldErrors(
                name = if (customerName.isEmpty()) R.string.customer_checkout_email_invalid_name else null,
                phone = if (isLikelyPhone(customerPhone)) null else R.string.customer_checkout_email_invalid_phone,
            )
            _contactErrors.value = errors
            // The field errors are published before returning, so the screen shows them.
            if (errors.any) return
        } else {
            customerName = draft.customerName.orEmpty()
            customerPhone = draft.customerPhone.orEmpty()
        }

        // A blank note is stored as null.
        draft.note = note.trim().takeIf { it.isNotEmpty() }
        // A key and total still pending from an earlier attempt are reused, and both are
        // saved before the request is sent. Without a pending total the model's expected
        // total is used.
        val key = pendingKey ?: idempotencyKey
        val total = pendingTotal ?: model.expectedTotalMinor
        val request = OrderCreateRequest(
            cart_id = cartId,
            fulfilment = model.fulfilment,
            address_id = draft.addressId.takeIf { model.fulfilment == FULFILMENT_DELIVERY },
            customer_name = customerName,
            customer_phone = customerPhone,
            special_instructions = draft.note,
            expected_total_minor = total,
        )
        // Saved before the request is sent, so a request whose result never arrives can be retried
        // with the same key and total.
        pendingKey = key
        pendingTotal = total

        _message.value = null
        _busy.value = true
        placeJob = viewModelScope.launch {
            carts.placeOrder(request, key)
                .onSuccess {
                    // Keeps orderInFlight true after success, which blocks a second place() and
                    // any coupon change.
                    placed = true
                    pendingKey = null
                    pendingTotal = null
                    // Keep the contact details this order was placed with.
                    draft.customerName = customerName
                    draft.customerPhone = customerPhone
                    events.raise(CheckoutEvent.Placed(it.tracking_url))
                }
                .onFailure { error ->
                    val http = error as? HttpException
                    // Only 4xx counts as a rejection. A network error has no HttpException, so the
                    // code is null and not in the range; that case and 5xx keep the pending key
                    // and total so a retry reuses them. 401 is in the range and also drops them.
                    val definitiveFailure = http?.code() in CLIENT_ERROR_CODES
                    if (definitiveFailure) {
                        // The server rejected this order, so its key and total are dropped.
                        pendingKey = null
                        pendingTotal = null
                    }
                    if (http?.code() == UNAUTHORIZED) {
                        events.raise(CheckoutEvent.Go(CheckoutStep.Email))
                    } else {
                        _message.value = failureText(error, R.string.customer_checkout_review_generic_error)
                        // After a rejection, take a new key and reload the totals.
                        if (definitiveFailure) {
                            // The key has to be replaced here. read() keeps the current key while
                            // placeJob is active, and this code runs inside placeJob.
                            idempotencyKey = newKey()
                            // read() rather than load(), so the failure message shows over the
                            // current totals instead of a loading state.
                            read()
                        }
                    }
                }
            _busy.value = false
        }
    }

    private companion object {
        const val KEY_PENDING_KEY = "pending_order_key"
        const val KEY_PENDING_TOTAL = "pending_order_total"
        const val UNAUTHORIZED = 401

        /** HTTP client error statuses. */
        val CLIENT_ERROR_CODES = 400..499
    }

    private var pendingKey: String?
        get() = saved.get<String>(KEY_PENDING_KEY)
        set(value) = keep(KEY_PENDING_KEY, value)

    private var pendingTotal: Long?
        get() = saved.get<Long>(KEY_PENDING_TOTAL)
        set(value) = keep(KEY_PENDING_TOTAL, value)

    /** A null value removes the stored entry. */
    private fun <T> keep(name: String, value: T?) {
        // A null value cannot be kept in the saved state, so the entry is removed instead.
        if (value == null) saved.remove<T>(name) else saved[name] = value
    }

    private val carts: CartRepository get() = repository.carts

}
