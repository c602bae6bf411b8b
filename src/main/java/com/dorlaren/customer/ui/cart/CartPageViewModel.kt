package com.dorlaren.customer.ui.cart

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.customer.data.CartPageOutcome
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
 * The cart page's held state: the cart view's load outcome, a busy flag and any surfaced
 * failure. A failed line write is kept out-of-band ([failure]) so the cart stays on screen.
 */
internal class CartPageViewModel(
    private val carts: CartRepository,
    private val cartId: String,
    private val townId: String,
    private val onChanged: () -> Unit,
) : ViewModel() {
    private val _state = MutableStateFlow<LoadState<CartPageOutcome>>(LoadState.Loading)
    val state: StateFlow<LoadState<CartPageOutcome>> = _state.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _failure = MutableStateFlow<ActionFailure?>(null)
    val failure: StateFlow<ActionFailure?> = _failure.asStateFlow()

    private var loadJob: Job? = null
    private var changeJob: Job? = null

    /** Latest-wins: only the most recent load may write its outcome. */
    private var epoch = 0

    fun load() {
        loadJob?.cancel()
        // Only a FIRST load shows the full page spinner. A reload over an already-loaded cart keeps
        // the cart on screen, so a quantity change or remove doesn't make the page flash away.
        val shown = _state.value is LoadState.Loaded
        if (!shown) _state.value = LoadState.Loading
        // The token is taken before launch, so a later load or change makes this one stale.
        val token = ++epoch
        loadJob = viewModelScope.launch { read(token, keepOnFailure = shown) }
    }

    /**
     * One read, committed only if its [token] is still current. [keepOnFailure] keeps a good cart
     * on screen instead of replacing it with a full failed page; a change pins it to [epoch]
     * itself, a load passes the epoch it bumped.
     */
    private suspend fun read(token: Int, keepOnFailure: Boolean) {
        carts.loadCartPage(cartId, townId)
            .onSuccess { if (token == epoch) _state.value = LoadState.Loaded(it) }
            .onFailure {
                // A stale failure, or one over a shown cart, is dropped and the state keeps its
                // last value.
                if (token == epoch && !keepOnFailure) _state.value = failedFrom(it)
            }
        // Runs after the current read whether it succeeded or failed, but never for a superseded
        // one.
        if (token == epoch) onChanged()
    }

    private fun change(action: suspend () -> Result<Unit>) {
        // A change made while another is still running is dropped, not queued.
        if (changeJob?.isActive == true) return
        // A new attempt hides the previous failure before it runs.
        _failure.value = null
        _busy.value = true
        changeJob =
            viewModelScope.launch {
                action()
                    .onSuccess {
                        loadJob?.cancel()
                        // Bumping the epoch here voids any in-flight load's outcome, and
                        // keepOnFailure leaves the cart on screen if the refresh fails after a
                        // successful write.
                        read(token = ++epoch, keepOnFailure = true)
                    }
                    .onFailure { _failure.value = ActionFailure(ApiErrorMessage.from(it)) }
                // Cleared only after the write and its refresh have both finished, so busy covers
                // both.
                _busy.value = false
            }
    }

    fun changeQuantity(itemId: String, quantityOrWeight: Int) = change { carts.changeQuantity(cartId, itemId, quantityOrWeight) }

    fun removeItem(itemId: String) = change { carts.removeItem(cartId, itemId) }

    fun emptyCart() = change { carts.emptyCart(cartId) }
}
