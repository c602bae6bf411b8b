package com.dorlaren.customer.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.customer.data.OrderPageOutcome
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

/**
 * One order page: the fetched [OrderPageOutcome] plus the customer mutations. A failed mutation
 * is reported through [failure]; a successful one re-reads the page.
 */
internal class OrderPageViewModel(
    private val orders: OrdersRepository,
    private val orderId: String,
    private val currency: String,
    private val timezone: String,
) : ViewModel() {
    private var epoch = 0
    private var loadJob: Job? = null

    private val _state = MutableStateFlow<LoadState<OrderPageOutcome>>(LoadState.Loading)
    val state: StateFlow<LoadState<OrderPageOutcome>> = _state.asStateFlow()

    private val _failure = MutableStateFlow<ActionFailure?>(null)
    val failure: StateFlow<ActionFailure?> = _failure.asStateFlow()

    private val _sessionEnded = MutableStateFlow(false)
    val sessionEnded: StateFlow<Boolean> = _sessionEnded.asStateFlow()

    // The tracking link last issued or revoked on this page; held only in this ViewModel.
    private val _link = MutableStateFlow(TrackingLinkState())
    val link: StateFlow<TrackingLinkState> = _link.asStateFlow()

    private val runner =
        ActionRunner(viewModelScope, onSessionEnded = { _sessionEnded.value = true })
    val busy: StateFlow<Boolean> = runner.busy

    fun load() {
        // Cancelling may come too late if the read has already returned, so the epoch check in
        // read still guards the state.
        loadJob?.cancel()
        // A re-load keeps what is on screen rather than showing the spinner again.
        val keepOnFailure = _state.value is LoadState.Loaded
        if (!keepOnFailure) _state.value = LoadState.Loading
        // Each read takes a new epoch, so a read that finishes after a newer one has started finds
        // a different epoch and drops its result.
        val mine = ++epoch
        loadJob =
            viewModelScope.launch {
                read(mine, keepOnFailure)
            }
    }

    private suspend fun read(mine: Int, keepOnFailure: Boolean) {
        orders.loadOrderPage(orderId, currency, timezone)
            .onSuccess {
                // A stale result must not overwrite a newer page or clear sessionEnded.
                if (mine != epoch) return
                _sessionEnded.value = false
                _state.value = LoadState.Loaded(it)
            }
            .onFailure { error ->
                if (mine != epoch) return
                when {
                    // A session error leaves the state as shown and only raises sessionEnded; the
                    // next successful read lowers it.
                    isSessionError(error) -> _sessionEnded.value = true
                    // A failed re-read keeps the page already shown.
                    keepOnFailure -> Unit
                    else -> _state.value = failedFrom(error)
                }
            }
    }

    fun cancel() {
        change({ orders.cancelOrder(orderId) })
    }

    fun revokeTrackingLink() {
        change({ orders.revokeTrackingLink(orderId) }) { _link.value = TrackingLinkState(true) }
    }

    /**
     * Issues a tracking link and holds its URL in [link] for sharing.
     */
    fun issueTrackingLink() {
        var issued: String? = null
        // map sets issued only when issuing succeeds; otherwise it stays null.
        change({ orders.issueTrackingLink(orderId).map { issued = it } }) {
            _link.value = TrackingLinkState(newUrl = issued)
        }
    }

    private fun change(action: suspend () -> Result<Unit>, onDone: () -> Unit = {}) {
        // A new attempt clears the last failure. On success the re-read takes a new epoch, so any
        // load still running is ignored.
        runner.run(
            action = action,
            onStart = { _failure.value = null },
            onSuccess = {
                onDone()
                // Re-read at once, keeping the page on screen if the read fails.
                loadJob?.cancel()
                read(++epoch, true)
            },
            onFailure = { _, reason -> _failure.value = ActionFailure(reason) },
        )
    }
}
