package com.dorlaren.customer.ui.town

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Shared town-choosing logic: select a town, or look up another town to browse.
 *
 * Subclasses may override [onManualSelect] to react when the user selects a town.
 */
abstract class TownChoosingViewModel(
    private val repository: CustomerRepository,
    private val session: CustomerSessionStore,
) : ViewModel() {

    /**
     * Set by both select and browse when a lookup fails. Each new attempt clears it first.
     */
    private val _selectFailed = MutableStateFlow(false)
    val selectFailed: StateFlow<Boolean> = _selectFailed.asStateFlow()

    /**
     * Holds one pending event until eventHandled clears it. StateFlow skips a value equal to the
     * current one, so a repeated Chosen arrives only after clearing.
     */
    private val _event = MutableStateFlow<TownEvent?>(null)
    val event: StateFlow<TownEvent?> = _event.asStateFlow()

    fun eventHandled() {
        _event.value = null
    }

    protected fun raise(event: TownEvent) {
        _event.value = event
    }

    /** Called before a town selection starts; does nothing by default. */
    protected open fun onManualSelect() = Unit

    fun select(townId: String) {
        onManualSelect()
        // Cleared before launching so an earlier failure does not show while the new attempt runs.
        _selectFailed.value = false

        viewModelScope.launch {
            if (repository.chooseTown(session, townId)) {
                raise(TownEvent.Chosen)
            } else {
                _selectFailed.value = true
            }
        }
    }

    /**
     * Unlike select, this skips onManualSelect and only fetches the town to browse.
     */
    fun browse(townId: String) {
        _selectFailed.value = false

        viewModelScope.launch {
            // getOrNull sends a failed request and a missing town down the same failure path.
            val town = repository.getTown(townId).getOrNull()
            if (town != null) raise(TownEvent.Browsing(town)) else _selectFailed.value = true
        }
    }
}
