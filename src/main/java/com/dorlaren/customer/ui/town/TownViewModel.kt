/*
 * Drives the town screen's state. The session's town id and preferred language are combined, and
 * each emission runs resolve, which sets NoTown, Loading, Ready or Failed from the repository's
 * answer; retry runs resolve again for the stored id.
 */
package com.dorlaren.customer.ui.town

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class TownViewModel(
    private val repository: CustomerRepository,
    private val session: CustomerSessionStore,
) : ViewModel() {
    private val _state = MutableStateFlow<TownState>(TownState.Loading)
    val state: StateFlow<TownState> = _state.asStateFlow()

    init {
        // collectLatest cancels a resolve still awaiting getTown when a newer id or language
        // arrives.
        viewModelScope.launch {
            // A language change reloads the current town as well.
            combine(session.townId, session.preferredLanguageFlow) { townId, _ -> townId }
                .collectLatest { townId -> resolve(townId) }
        }
    }

    fun retry() {
        viewModelScope.launch { resolve(session.townId.value) }
    }

    suspend fun resolve(townId: String?) {
        if (townId == null) {
            _state.value = TownState.NoTown
            return
        }
        // Loading appears only when the requested id differs from the Ready town, so reloading the
        // same town after a language switch keeps it on screen.
        if ((_state.value as? TownState.Ready)?.town?.id != townId) {
            _state.value = TownState.Loading
        }
        // A successful lookup with no town clears the stored id instead of setting a state.
        repository.getTown(townId)
            .onSuccess { town ->
                if (town == null) session.setTownId(null) else _state.value = TownState.Ready(town)
            }
            .onFailure { error ->
                _state.value = TownState.Failed(
                    weakConnection = ApiErrorMessage.isOffline(error),
                    requestId = ApiErrorMessage.details(error)?.requestId,
                )
            }
    }
}
