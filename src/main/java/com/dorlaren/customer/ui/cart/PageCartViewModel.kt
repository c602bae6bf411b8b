package com.dorlaren.customer.ui.cart

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.customer.data.CartRepository
import com.dorlaren.customer.data.FloatingCartModel
import com.dorlaren.customer.ui.browse.ActionFailure
import com.dorlaren.customer.ui.browse.AddToCartRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The page-surface cart state: the floating cart of the tracked store and the
 * add-to-cart action.
 *
 * [carts] is CartRepository, [townId] scopes the floating-cart fetch.
 */
class PageCartViewModel(
    private val carts: CartRepository,
    private val townId: String,
) : ViewModel() {

    /**
     * The store whose cart this page shows. Null when the store does not accept
     * orders: the badge is hidden and nothing refreshes.
     */
    private var storeId: String? = null
    /**
     * Read only while storeId is non-null.
     */
    private var fulfilment: String? = null

    /** The floating cart for [storeId], or null when there is nothing pending. */
    private val _floating = MutableStateFlow<FloatingCartModel?>(null)
    val floating: StateFlow<FloatingCartModel?> = _floating.asStateFlow()

    /**
     * The latest successful add's outcome. The page collects it and raises the
     * notice, then clears it through [noticeShown].
     */
    private val _added = MutableStateFlow<AddedNotice?>(null)
    val added: StateFlow<AddedNotice?> = _added.asStateFlow()

    /** An add the server refused. */
    private val _failure = MutableStateFlow<ActionFailure?>(null)
    val failure: StateFlow<ActionFailure?> = _failure.asStateFlow()

    private val _adding = MutableStateFlow(false)
    val adding: StateFlow<Boolean> = _adding.asStateFlow()

    private var floatingJob: Job? = null
    private var addJob: Job? = null

    /** Revision counter so a stale floating-cart fetch cannot overwrite a fresh one. */
    private var epoch = 0

    /**
     * Counter for the produced notices. Gives every notice a distinct identity
     * even when two adds end with the same result.
     */
    private var notices = 0

    /**
     * Points the badge at [storeId]. [acceptsOrders] is the interactivity gate:
     * a store that cannot take orders shows no cart at all, so nothing is fetched
     * either.
     */
    fun track(storeId: String, fulfilment: String, acceptsOrders: Boolean) {
        if (!acceptsOrders) {
            this.storeId = null
            // Bumped as well as cancelled, so a fetch already past its suspension still fails the
            // revision check and cannot bring the badge back.
            epoch++
            floatingJob?.cancel()
            _floating.value = null
            return
        }
        this.storeId = storeId
        this.fulfilment = fulfilment
        refreshFloating()
    }

    /** Refetches the floating cart for the current store. A null store is a no-op. */
    private fun refreshFloating() {
        val store = storeId ?: return
        // Both values are needed for the fetch; if either is missing, nothing is fetched.
        val fulfilmentMode = fulfilment ?: return
        floatingJob?.cancel()
        // Captured before launching. For example, one fetch takes revision 3 and a later call
        // takes 4; when the first returns, 3 != 4 and its cart is discarded.
        val revision = ++epoch
        floatingJob = viewModelScope.launch {
            val cart = carts.loadFloatingCart(
                storeId = store, fulfilment = fulfilmentMode, townId = townId,
            )
            // Checked after the suspension, because epoch may have moved while the fetch ran.
            if (revision == epoch) _floating.value = cart
        }
    }

    /**
     * Adds [request] to the cart. Re-entry while an add is in flight is dropped
     * rather than queued.
     */
    fun add(request: AddToCartRequest, closedByHours: Boolean) {
        // A second add during one in flight is dropped, not queued.
        if (addJob?.isActive == true) return
        _failure.value = null
        // Raised before launching so the page can block input at once.
        _adding.value = true
        addJob = viewModelScope.launch {
            carts.addToCart(
                storeId = request.storeId,
                variantId = request.variantId,
                quantityOrWeight = request.quantityOrWeight,
                selectedOptionIds = request.selectedOptionIds,
            ).fold(
                onSuccess = { cartId ->
                    _added.value = AddedNotice(cartId, closedByHours, nonce = ++notices)
                    // Re-read so the badge reflects the server, not our local arithmetic.
                    refreshFloating()
                },
                onFailure = { cause -> _failure.value = ActionFailure(ApiErrorMessage.from(cause)) },
            )
            // Lowered after success or failure alike; the floating refresh it started may still be
            // running.
            _adding.value = false
        }
    }

    /**
     * Called once the page has shown [notice]; clears the field so the notice is
     * not raised again. Clears only if [notice] is still the field's value, so a
     * newer notice from a subsequent add is kept.
     */
    fun noticeShown(notice: AddedNotice) {
        // Compared by equality, so a notice from a later add that arrived meanwhile stays.
        if (_added.value == notice) _added.value = null
    }

    /** Clears the current failure. */
    fun dismissFailure() { _failure.value = null }
}
