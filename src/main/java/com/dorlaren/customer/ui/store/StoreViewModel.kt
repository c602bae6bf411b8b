/*
 * Loads one store page into a LoadState flow. For a signed-in user on a found store, it then
 * refreshes the favorite toggle and, if the store looks closed, reads the open-alert into a
 * nullable NotifyOpenState. load() resets all state and calls readPersonalParts once the page
 * arrives. Every sign-in change after the first calls readPersonalParts again for the page
 * currently shown. A null notifyOpen hides the alert block and makes both alert actions return
 * without doing anything.
 */
package com.dorlaren.customer.ui.store

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.StorePageOutcome
import com.dorlaren.customer.ui.browse.ActionFailure
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.browse.failedFrom
import com.dorlaren.customer.ui.favorites.FavoriteToggle
import com.dorlaren.customer.ui.favorites.FavoriteUiState

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Drives the store page together with its favorite toggle and the store open-alert, which can
 * only be set while the page shows a closed store.
 */
internal class StoreViewModel(
    private val repository: CustomerRepository,
    private val signedIn: StateFlow<Boolean>,
    private val townId: String,
    private val timezone: String,
    private val storeId: String,
) : ViewModel() {

    /**
     * Shared by the alert read, create and cancel, and cancelled before each launch, so only the
     * newest alert operation can write notifyOpen.
     */
    private var alertJob: Job? = null
    /**
     * Lets a repeated load() cancel a page read still in flight, so an older page cannot land
     * after the newer Loading.
     */
    private var loadJob: Job? = null

    private val _state = MutableStateFlow<LoadState<StorePageOutcome>>(LoadState.Loading)
    val state: StateFlow<LoadState<StorePageOutcome>> = _state.asStateFlow()

    private val _notifyOpen = MutableStateFlow<NotifyOpenState?>(null)
    val notifyOpen: StateFlow<NotifyOpenState?> = _notifyOpen.asStateFlow()

    private val favorite = FavoriteToggle(repository, viewModelScope, "store", storeId)
    val favoriteState: StateFlow<FavoriteUiState?> = favorite.state

    init {
        load()
        viewModelScope.launch {
            // The first value is already covered by load(); later sign-in changes re-read the
            // personal parts of the page currently shown.
            var first = true
            signedIn.collect {
                if (first) {
                    first = false
                } else {
                    val current = _state.value
                    // Any state other than Loaded passes null, which hides the alert block and
                    // clears the favorite.
                    readPersonalParts(if (current is LoadState.Loaded) current.value else null)
                }
            }
        }
    }

    /** Reloads the page from Loading, dropping the personal parts until the page lands again. */
    fun load() {
        loadJob?.cancel()
        alertJob?.cancel()
        _state.value = LoadState.Loading
        _notifyOpen.value = null
        // Cleared here so the previous page's favorite is not shown during Loading.
        favorite.clear()
        loadJob = viewModelScope.launch {
            repository.loadStorePage(storeId, townId, timezone)
                .onSuccess { outcome ->
                    _state.value = LoadState.Loaded(outcome)
                    readPersonalParts(outcome)
                }
                .onFailure { _state.value = failedFrom(it) }
        }
    }

    /** A failed open-alert read only hides the alert block; it never fails the loaded page. */
    private fun readPersonalParts(outcome: StorePageOutcome?) {
        alertJob?.cancel()
        // Guests and pages without a found store get neither the favorite nor the open-alert.
        val found = outcome as? StorePageOutcome.Found
        if (found == null || !signedIn.value) { _notifyOpen.value = null; favorite.clear(); return }
        favorite.refresh()
        // An open store still gets its favorite refreshed; only the alert block is hidden.
        if (!found.store.looksClosed) { _notifyOpen.value = null; return }
        alertJob = viewModelScope.launch {
            repository.getStoreOpenAlert(storeId).fold(
                onSuccess = { _notifyOpen.value = NotifyOpenState(alertId = it) },
                onFailure = { _notifyOpen.value = null },
            )
        }
    }

    fun requestOpenAlert() {
        val current = _notifyOpen.value ?: return
        // Acts only when the block is shown, idle, and has no alert yet; a non-null alertId means
        // the user is already subscribed.
        if (current.busy || current.alertId != null) return
        // Busy is set before launching, so a second tap returns at the busy check above.
        _notifyOpen.value = current.copy(busy = true, failure = null)
        alertJob?.cancel()
        alertJob = viewModelScope.launch {
            // On failure the captured state comes back with busy false and an error message,
            // leaving alertId null so the user can retry.
            repository.createStoreOpenAlert(storeId).fold(
                onSuccess = { _notifyOpen.value = NotifyOpenState(alertId = it) },
                onFailure = {
                    _notifyOpen.value = current.copy(
                        busy = false,
                        failure = ActionFailure(ApiErrorMessage.from(it)),
                    )
                },
            )
        }
    }

    fun cancelOpenAlert() {
        val current = _notifyOpen.value ?: return
        // Cancelling needs an existing alert. On success alertId is reset to null while the block
        // stays shown, so the alert can be requested again.
        val alertId = current.alertId ?: return
        if (current.busy) return
        _notifyOpen.value = current.copy(busy = true, failure = null)
        alertJob?.cancel()
        alertJob = viewModelScope.launch {
            repository.cancelStoreOpenAlert(alertId).fold(
                onSuccess = { _notifyOpen.value = NotifyOpenState(alertId = null) },
                onFailure = {
                    _notifyOpen.value = current.copy(
                        busy = false,
                        failure = ActionFailure(ApiErrorMessage.from(it)),
                    )
                },
            )
        }
    }

    fun toggleFavorite() = favorite.toggle()

}
