package com.dorlaren.customer.ui.cart

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.customer.data.CartCardModel
import com.dorlaren.customer.data.CartRepository
import com.dorlaren.customer.ui.browse.ActionFailure
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.browse.failedFrom
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The "My carts" screen: every pending cart card, plus the empty (= delete)
 * action and a refresh.
 *
 * [carts] is CartRepository, [townId] scopes it, [currency] is the currency
 * this screen's totals render in, and [onChanged] is invoked after every load,
 * whether it succeeded or not.
 */
internal class CartsViewModel(
    private val carts: CartRepository,
    private val townId: String,
    private val currency: String,
    private val onChanged: () -> Unit,
) : ViewModel() {

    /** The cart list. */
    private val _state = MutableStateFlow<LoadState<List<CartCardModel>>>(LoadState.Loading)
    /**
     * A refresh over a loaded list keeps it, so this can go from Loaded straight to a newer Loaded
     * without passing through Loading.
     */
    val state: StateFlow<LoadState<List<CartCardModel>>> = _state.asStateFlow()

    /** Id of the card currently being emptied, or null. */
    private val _deleting = MutableStateFlow<String?>(null)
    val deleting: StateFlow<String?> = _deleting.asStateFlow()

    /** A refused empty. Not a reason to blank the list. */
    private val _failure = MutableStateFlow<ActionFailure?>(null)
    val failure: StateFlow<ActionFailure?> = _failure.asStateFlow()

    private var loadJob: Job? = null
    private var deleteJob: Job? = null

    /** Loads the cart list, cancelling any load still in flight. */
    fun load() {
        // Cancels the previous load so its result cannot race the new one.
        loadJob?.cancel()
        // Read once, before launching: it decides both whether Loading is shown now and whether a
        // later failure may replace the list.
        val keepCurrent = _state.value is LoadState.Loaded
        if (!keepCurrent) _state.value = LoadState.Loading
        loadJob = viewModelScope.launch {
            carts.loadCartCards(townId, currency).fold(
                onSuccess = { cards -> _state.value = LoadState.Loaded(cards) },
                onFailure = { cause ->
                    // A refresh that fails keeps the carts already on screen.
                    if (!keepCurrent) _state.value = failedFrom(cause)
                },
            )
            // Notified after a failed load as well as a successful one.
            onChanged()
        }
    }

    /**
     * Empties [cartId], then re-reads the list. Only one delete at a time; a
     * second tap while one is in flight is dropped rather than queued.
     */
    fun delete(cartId: String) {
        // A finished or never-started job lets the delete through; a dropped tap's cartId is
        // ignored.
        if (deleteJob?.isActive == true) return
        // Cleared so an old refusal does not outlive a new attempt.
        _failure.value = null
        // Set before launching so the card is marked at once.
        _deleting.value = cartId
        deleteJob = viewModelScope.launch {
            // The reload runs in its own job, so a new delete is accepted while that reload is
            // still in flight.
            carts.emptyCart(cartId).fold(
                onSuccess = {
                    _deleting.value = null
                    // Re-read so the list is the server's answer, not a local subtraction.
                    load()
                },
                onFailure = { cause ->
                    _deleting.value = null
                    // The card was never removed locally, so it stays in the list.
                    _failure.value = ActionFailure(ApiErrorMessage.from(cause))
                },
            )
        }
    }
}
