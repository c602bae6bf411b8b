package com.dorlaren.customer.ui.town

import androidx.lifecycle.viewModelScope
import com.dorlaren.core.geo.TownList
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.browse.failedFrom
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * View model of the Out of Coverage screen: loads the list of covered towns, plus the chooser's
 * search/target flow.
 */
class OutOfCoverageViewModel(
    private val repository: CustomerRepository,
    session: CustomerSessionStore,
    private val shownLanguage: String,
) : TownChoosingViewModel(repository, session) {
    private val _towns = MutableStateFlow<LoadState<TownList>>(LoadState.Loading)
    val towns: StateFlow<LoadState<TownList>> = _towns.asStateFlow()
    private var loadJob: Job? = null

    /**
     * Loading starts on construction, which matches the Loading initial value; load() is also the
     * retry entry point.
     */
    init {
        load()
    }

    /** (Re)loads the list of covered towns; the earlier load is cancelled first. */
    fun load() {
        // Cancelling first stops an older, slower request from overwriting the result of a newer
        // one.
        loadJob?.cancel()
        // Reset before launching so a retry after failure shows loading instead of the stale
        // error.
        _towns.value = LoadState.Loading
        loadJob = viewModelScope.launch {
            repository.listTowns()
                .onSuccess { listed -> _towns.value = LoadState.Loaded(TownList(listed.map { it.toTownEntry(emptyMap()) }, shownLanguage)) }
                .onFailure { e -> _towns.value = failedFrom(e) }
        }
    }
}
