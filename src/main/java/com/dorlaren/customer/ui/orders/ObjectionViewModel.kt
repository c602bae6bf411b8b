/*
 * Backs the objection screen for one order. load() fetches the objection page into state.
 * setCategory and setNote edit a draft, which submit() and withdraw() send through a shared
 * ActionRunner that exposes busy. An action's result shows up as a one-shot saved event or as a
 * failure message. A session error, whether from load or from the runner, sets sessionEnded
 * instead of showing an error.
 */
package com.dorlaren.customer.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.customer.data.ObjectionCategory
import com.dorlaren.customer.data.ObjectionPageOutcome
import com.dorlaren.customer.data.OrdersRepository
import com.dorlaren.customer.data.isSessionError
import com.dorlaren.customer.ui.browse.ActionFailure
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.browse.failedFrom
import com.dorlaren.customer.ui.components.OneShotEvents
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The objection screen: submit (category + note) or withdraw an objection
 * for one order.
 */
internal class ObjectionViewModel(
    private val orders: OrdersRepository,
    private val orderId: String,
    private val timezone: String,
) : ViewModel() {

    /**
     * Starts as Loading and stays so until load() is called and finishes.
     */
    private val _state = MutableStateFlow<LoadState<ObjectionPageOutcome>>(LoadState.Loading)
    val state: StateFlow<LoadState<ObjectionPageOutcome>> = _state.asStateFlow()

    private val _draft = MutableStateFlow(ObjectionDraft())
    val draft: StateFlow<ObjectionDraft> = _draft.asStateFlow()

    private val _failure = MutableStateFlow<ActionFailure?>(null)
    val failure: StateFlow<ActionFailure?> = _failure.asStateFlow()

    /** Raised after a successful submit or withdraw. */
    val saved = OneShotEvents<Saved>()

    private val _sessionEnded = MutableStateFlow(false)
    val sessionEnded: StateFlow<Boolean> = _sessionEnded.asStateFlow()

    private val runner =
        ActionRunner(scope = viewModelScope, onSessionEnded = { _sessionEnded.value = true })
    val busy: StateFlow<Boolean> = runner.busy

    private var loadJob: Job? = null
    /**
     * Generation counter: each load() bumps it, and a result is applied only if its captured value
     * still matches. If load() runs twice, the first call holds 1 while epoch becomes 2, so its
     * late result is dropped.
     */
    private var epoch = 0

    fun load() {
        loadJob?.cancel()
        _state.value = LoadState.Loading
        val mine = ++epoch
        loadJob = viewModelScope.launch {
            orders.loadObjectionPage(orderId, timezone)
                .onSuccess { if (mine == epoch) _state.value = LoadState.Loaded(it) }
                .onFailure { e ->
                    if (mine != epoch) return@launch
                    when {
                        // A session error leaves state unchanged, so the screen keeps showing
                        // Loading while the host reacts to sessionEnded.
                        isSessionError(e) -> _sessionEnded.value = true
                        else -> _state.value = failedFrom(e)
                    }
                }
        }
    }

    fun setCategory(category: ObjectionCategory) {
        _draft.value = _draft.value.copy(category = category)
    }

    fun setNote(note: String) {
        _draft.value = _draft.value.copy(note = note)
    }

    /**
     * Shared by submit and withdraw: the old failure is cleared at start, and success raises saved
     * rather than reloading state.
     */
    private fun act(action: suspend () -> Result<Unit>) {
        runner.run(
            action = action,
            onStart = { _failure.value = null },
            onSuccess = { saved.raise(Saved) },
            onFailure = { _, message ->
                _failure.value = ActionFailure(message)
            },
        )
    }

    /** Submit the objection. A missing category is a no-op. */
    fun submit() {
        // The draft is read once, so category and note come from the same snapshot.
        val current = _draft.value
        val category = current.category ?: return
        act { orders.submitObjection(orderId, category.wire, current.note) }
    }

    /** Withdraw our objection. */
    fun withdraw() = act { orders.withdrawObjection(orderId) }
}
