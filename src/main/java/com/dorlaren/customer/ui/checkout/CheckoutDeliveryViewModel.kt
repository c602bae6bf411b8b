/*
 * Drives the delivery step of checkout: load() fetches the delivery options for the cart and town
 * into state, and selectFulfilment and selectAddress edit the selection. submit() validates the
 * selection locally, asks the cart repository to check it, and writes it into the shared draft and
 * navigates to Review only when it is accepted. A session-end outcome from either call, or an HTTP
 * 401 failure on submit, routes back to the Email step through events. message carries validation
 * or server feedback and is cleared on each edit, while busy is true during a submit.
 */
package com.dorlaren.customer.ui.checkout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CartRepository
import com.dorlaren.customer.data.CheckoutDraft
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.DeliveryChoiceResult
import com.dorlaren.customer.data.DeliveryOutcome
import com.dorlaren.customer.data.FULFILMENT_DELIVERY
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.browse.failedFrom
import com.dorlaren.customer.ui.components.OneShotEvents
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Delivery or pickup + address. Loads the delivery options; on submit checks the
 * fulfilment server-side then stores the choice on the draft and advances to Review.
 */
internal class CheckoutDeliveryViewModel(
    private val repository: CustomerRepository,
    private val draft: CheckoutDraft,
    private val cartId: String,
    private val townId: String,
) : ViewModel() {
    private val carts: CartRepository get() = repository.carts

    private val _state = MutableStateFlow<LoadState<DeliveryOutcome>>(LoadState.Loading)
    val state: StateFlow<LoadState<DeliveryOutcome>> = _state.asStateFlow()

    val events = OneShotEvents<CheckoutEvent>()

    /**
     * Seeded from the draft, so coming back to this step shows the earlier choice.
     */
    private val _selection = MutableStateFlow(DeliverySelection(draft.fulfilment, draft.addressId))
    val selection: StateFlow<DeliverySelection> = _selection.asStateFlow()

    private val _message = MutableStateFlow<UiText?>(null)
    val message: StateFlow<UiText?> = _message.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private var loadJob: Job? = null
    private var submitJob: Job? = null

    init {
        load()
    }

    fun load() {
        // Cancelling the previous load keeps a slower, stale response from overwriting a newer
        // one.
        loadJob?.cancel()
        _state.value = LoadState.Loading
        loadJob = viewModelScope.launch {
            carts.loadDelivery(cartId, townId)
                .onSuccess { outcome ->
                    when (outcome) {
                        is DeliveryOutcome.Ready -> {
                            // Delivery is paused: drop a delivery selection.
                            if (outcome.model.deliveryPaused && _selection.value.fulfilment == FULFILMENT_DELIVERY) {
                                // Resets the whole selection, address included, so submit cannot
                                // send a delivery choice that the server reports as paused.
                                _selection.value = DeliverySelection()
                            }
                            _state.value = LoadState.Loaded(outcome)
                        }
                        DeliveryOutcome.SessionEnded -> {
                            events.raise(CheckoutEvent.Go(CheckoutStep.Email))
                            // State is still set to Loaded after navigating, so the screen leaves
                            // its loading state.
                            _state.value = LoadState.Loaded(outcome)
                        }
                        DeliveryOutcome.NotFound -> _state.value = LoadState.Loaded(outcome)
                    }
                }
                .onFailure { _state.value = failedFrom(it) }
        }
    }

    fun selectFulfilment(fulfilment: String) {
        _selection.value = _selection.value.copy(fulfilment = fulfilment)
        // Any edit clears the previous validation or server message, since it may no longer apply.
        _message.value = null
    }

    fun selectAddress(addressId: String) {
        _selection.value = _selection.value.copy(addressId = addressId)
        _message.value = null
    }

    fun submit() {
        // Ignores repeat taps while a check is in flight, so only one request runs at a time.
        if (submitJob?.isActive == true) return
        val sel = _selection.value
        val fulfilment = sel.fulfilment
        // Delivery needs an address but pickup does not, so a null address passes only for a
        // non-delivery fulfilment.
        if (fulfilment == null ||
            (fulfilment == FULFILMENT_DELIVERY && sel.addressId == null)
        ) {
            _message.value = UiText.Res(R.string.customer_checkout_delivery_choose_address_required)
            return
        }
        _message.value = null
        _busy.value = true
        submitJob = viewModelScope.launch {
            // The captured selection is sent, so later edits during the request do not change what
            // is checked or stored.
            carts.checkDeliveryChoice(cartId, townId, fulfilment, sel.addressId)
                .onSuccess { result ->
                    when (result) {
                        DeliveryChoiceResult.Accepted -> {
                            draft.fulfilment = fulfilment
                            // Only delivery keeps an address. For example, an accepted pickup
                            // choice stores a null addressId even if an address was selected
                            // earlier.
                            draft.addressId = if (fulfilment == FULFILMENT_DELIVERY) sel.addressId else null
                            events.raise(CheckoutEvent.Go(CheckoutStep.Review))
                        }
                        DeliveryChoiceResult.ChooseAddress -> _message.value =
                            UiText.Res(R.string.customer_checkout_delivery_choose_address_required)
                        DeliveryChoiceResult.DeliveryPaused -> _message.value =
                            UiText.Res(R.string.customer_api_errors_delivery_paused)
                        DeliveryChoiceResult.SessionEnded ->
                            events.raise(CheckoutEvent.Go(CheckoutStep.Email))
                        is DeliveryChoiceResult.Failed ->
                            _message.value = UiText.Res(R.string.customer_checkout_delivery_load_error)
                    }
                }
                .onFailure {
                    // A 401 failure is treated like an ended session and sends the user back to
                    // Email; any other failure shows the load error.
                    if ((it as? HttpException)?.code() == UNAUTHORIZED) {
                        events.raise(CheckoutEvent.Go(CheckoutStep.Email))
                    } else {
                        _message.value = UiText.Res(R.string.customer_checkout_delivery_load_error)
                    }
                }
            // Runs after both the success and failure branches, so the busy flag is cleared
            // whatever the outcome.
            _busy.value = false
        }
    }

    private companion object {
        const val UNAUTHORIZED = 401
    }
}
