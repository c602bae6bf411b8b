package com.dorlaren.customer.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.customer.data.OrdersRepository
import com.dorlaren.customer.data.TrackingCancelRefusedException
import com.dorlaren.customer.data.TrackingOutcome
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.browse.failedFrom
import java.time.Instant
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Owns the tracking read for one token.
 *
 * Refresh and cancel each cancel the read they replace, so an earlier call cannot land after a
 * later one; the epoch additionally drops a superseded result even when it could not be
 * cancelled in time.
 */
internal class TrackViewModel(
    private val orders: OrdersRepository,
    private val token: String,
    private val currency: String,
    private val timezone: String,
    private val now: () -> Instant,
) : ViewModel() {

    /**
     * The state starts as Loading, so the first resume() finds no value and calls load().
     */
    private val _state = MutableStateFlow<LoadState<TrackingOutcome>>(LoadState.Loading)
    val state: StateFlow<LoadState<TrackingOutcome>> = _state.asStateFlow()

    /**
     * This stays null until the first successful read, and failures never set it.
     */
    private val _updatedAt = MutableStateFlow<Instant?>(null)
    /** When the displayed status was last read successfully. */
    val updatedAt: StateFlow<Instant?> = _updatedAt.asStateFlow()

    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    /** True when a refresh failed and the state on screen is older than the last attempt. */
    private val _refreshFailed = MutableStateFlow(false)
    val refreshFailed: StateFlow<Boolean> = _refreshFailed.asStateFlow()

    private val _failure = MutableStateFlow<TrackFailure?>(null)
    val failure: StateFlow<TrackFailure?> = _failure.asStateFlow()

    private val _sessionEnded = MutableStateFlow(false)
    val sessionEnded: StateFlow<Boolean> = _sessionEnded.asStateFlow()

    private val runner = ActionRunner(viewModelScope) { _sessionEnded.value = true }
    val cancelling: StateFlow<Boolean> = runner.busy

    private var loadJob: Job? = null
    private var epoch = 0

    /**
     * Refreshes what is already on screen and starts the read only when nothing is displayed yet.
     *
     * Does nothing while a read is running, and only a found, non-terminal order is refreshed.
     */
    fun resume() {
        if (loadJob?.isActive == true) return
        // Loading and failed states carry no value, so they fall through to load(); any outcome
        // other than Found is left as it is.
        when (val current = (_state.value as? LoadState.Loaded<TrackingOutcome>)?.value) {
            null -> load()
            is TrackingOutcome.Found -> if (!current.order.status.terminal) refresh()
            else -> Unit
        }
    }

    fun load() {
        loadJob?.cancel()
        _refreshing.value = false
        _state.value = LoadState.Loading

        // The epoch is taken before launching, so a read cancelled too late still finds a newer
        // epoch and drops its result.
        val mine = ++epoch
        loadJob = viewModelScope.launch { read(mine, keepOnFailure = false) }
    }

    /** Keeps the last good picture on screen while reading again. Only an active order polls. */
    fun refresh() {
        val current = (_state.value as? LoadState.Loaded<TrackingOutcome>)?.value
        if (current !is TrackingOutcome.Found || current.order.status.terminal) return
        // A second refresh while one is running is ignored rather than restarting the read.
        if (_refreshing.value) return

        loadJob?.cancel()
        val mine = ++epoch
        _refreshing.value = true

        loadJob = viewModelScope.launch {
            read(mine, keepOnFailure = true)
            // A superseded refresh must not clear the flag a newer refresh has set; the newer one
            // clears it when it finishes.
            if (mine == epoch) _refreshing.value = false
        }
    }

    private suspend fun read(mine: Int, keepOnFailure: Boolean) {
        val result = orders.loadTracking(token, currency, timezone)

        // A newer read has taken over — its answer is the one to show.
        if (mine != epoch) return

        // On a failed refresh the old order and its updatedAt stay on screen; only refreshFailed
        // is raised.
        result.fold(
            onSuccess = {
                _refreshFailed.value = false
                _updatedAt.value = now()
                _state.value = LoadState.Loaded(it)
            },
            onFailure = {
                if (keepOnFailure) _refreshFailed.value = true
                else _state.value = failedFrom(it)
            },
        )
    }

    /**
     * onStart clears the previous failure before each attempt, and a refusal reason is kept only
     * from TrackingCancelRefusedException.
     */
    fun cancel() {
        runner.run(
            action = { orders.cancelFromTracking(token) },
            onStart = { _failure.value = null },
            onSuccess = {
                // Not load(): that resets to LoadState.Loading over the order on screen. Refresh in
                // the background instead, once the cancellation has succeeded.
                loadJob?.cancel()
                _refreshing.value = false
                read(++epoch, keepOnFailure = true)
            },
            onFailure = { error, message ->
                _failure.value = TrackFailure(serverMessage = message, reason = (error as? TrackingCancelRefusedException)?.reason)
            },
        )
    }
}
