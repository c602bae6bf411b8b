package com.dorlaren.customer.ui.favorites

import com.dorlaren.customer.data.CustomerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Single-item favorite toggle for one store or product. An epoch guards
 * against late responses arriving after [clear].
 */
class FavoriteToggle(
    private val repository: CustomerRepository,
    private val scope: CoroutineScope,
    private val type: String,
    private val itemRef: String,
) {
    private val _state = MutableStateFlow<FavoriteUiState?>(null)
    val state: StateFlow<FavoriteUiState?> = _state.asStateFlow()
    private var epoch = 0
    private var readJob: Job? = null
    private var toggleJob: Job? = null
    /**
     * True only while a write runs; a read that lands then is dropped so it can't replace the busy
     * state.
     */
    private val toggling get() = toggleJob?.isActive == true

    fun refresh() {
        // Only the newest item's initial read may populate the one shared
        // toggle state. A failed read remains indeterminate, not "not favorite".
        readJob?.cancel()
        val epoch = this.epoch
        readJob = scope.launch {
            val favorite = repository.findFavoriteId(type, itemRef)
            if (epoch != this@FavoriteToggle.epoch || toggling) return@launch
            _state.value = favorite.map { id -> FavoriteUiState(favoriteId = id) }.getOrNull()
        }
    }

    fun clear() {
        // Bumping the epoch makes every read or write started before this call discard its result,
        // even if it finishes despite the cancel.
        epoch++
        readJob?.cancel()
        toggleJob?.cancel()
        _state.value = null
    }

    fun toggle() {
        // No toggle until a read has produced a state, since null means the selection is unknown.
        val current = _state.value ?: return
        if (current.busy) return
        readJob?.cancel()
        // Marking busy before launching makes a second tap return early until this write settles.
        _state.value = current.copy(busy = true, failed = false)
        val epoch = this.epoch
        // A pending write whose epoch has been cleared must not update the state.
        toggleJob = scope.launch {
            if (current.favoriteId != null) {
                val result = repository.removeFavorite(current.favoriteId)
                if (epoch != this@FavoriteToggle.epoch) return@launch
                _state.value = result.fold(
                    onSuccess = { FavoriteUiState(null) },
                    onFailure = { current.copy(busy = false, failed = true) },
                )
            } else {
                val result = repository.addFavorite(type, itemRef)
                if (epoch != this@FavoriteToggle.epoch) return@launch
                _state.value = result.fold(
                    onSuccess = { favorite -> FavoriteUiState(favoriteId = favorite.id) },
                    onFailure = { current.copy(busy = false, failed = true) },
                )
            }
        }
    }
}
