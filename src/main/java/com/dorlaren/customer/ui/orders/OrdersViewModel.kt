package com.dorlaren.customer.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.customer.data.OrdersListModel
import com.dorlaren.customer.data.OrdersRepository
import com.dorlaren.customer.data.isSessionError
import com.dorlaren.customer.ui.browse.ActionFailure
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.browse.failedFrom
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Orders list + cancel. Cancel follows the confirm→busy→reload idiom. */
internal class OrdersViewModel(
    private val orders: OrdersRepository,
    private val currency: String,
    private val timezone: String,
) : ViewModel() {
    private val _state = MutableStateFlow<LoadState<OrdersListModel>>(LoadState.Loading)
    val state = _state.asStateFlow()

    /** Set when the session has ended. */
    private val _sessionEnded = MutableStateFlow(false)
    val sessionEnded = _sessionEnded.asStateFlow()

    /** The order whose cancel is in flight, or null. */
    private val _cancelling = MutableStateFlow<String?>(null)
    val cancelling = _cancelling.asStateFlow()
    private val _failure = MutableStateFlow<ActionFailure?>(null)
    val failure = _failure.asStateFlow()

    /**
     * Ending the session also clears the cancel marker, so no order row stays stuck busy.
     */
    private val runner = ActionRunner(viewModelScope) { _cancelling.value = null; _sessionEnded.value = true }

    // Single in-flight load + supersede check.
    private var loadJob: Job? = null
    /**
     * Each load bumps this counter; a finishing load whose number no longer matches drops its
     * result.
     */
    private var epoch = 0

    fun load() {
        loadJob?.cancel()
        // On refresh, keep the content on screen rather than flipping to the
        // full-screen Loading state.
        val shown = _state.value is LoadState.Loaded
        if (!shown) _state.value = LoadState.Loading
        val mine = ++epoch
        loadJob = viewModelScope.launch {
            val result = orders.loadOrders(currency, timezone)
            // Cancelling the job may not stop loadOrders from returning, so this check keeps a
            // superseded result from overwriting a newer one.
            if (mine != epoch) return@launch
            result.fold(
                onSuccess = { _sessionEnded.value = false; _state.value = LoadState.Loaded(it) },
                onFailure = { error ->
                    when {
                        // The state is left untouched here; the session flag drives the screen
                        // instead.
                        isSessionError(error) -> _sessionEnded.value = true
                        !shown -> _state.value = failedFrom(error)
                        // else: a background refresh failed — keep the shown list,
                        // don't flash the full-screen error over good content.
                    }
                },
            )
        }
    }

    fun cancel(orderId: String) {
        // Only one order id is tracked, so starting another cancel replaces it. After a successful
        // cancel the reload keeps an already Loaded list on screen.
        runner.run(
            action = { orders.cancelOrder(orderId) },
            onStart = { _failure.value = null; _cancelling.value = orderId },
            onSuccess = { _cancelling.value = null; load() },
            onFailure = { _, message -> _cancelling.value = null; _failure.value = ActionFailure(message) },
        )
    }
}
