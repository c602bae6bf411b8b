package com.dorlaren.customer.ui.town

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.data.TownResponse
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop

/** A town browsed in place of the user's own: its id and its name in the shown language. */
data class BrowsingTown(val id: String, val name: String)

class BrowsingTownViewModel(
    private val repository: CustomerRepository,
    private val session: CustomerSessionStore,
) : ViewModel() {

    /** null = "my town" (serve the user's town). */
    private val _town = MutableStateFlow<BrowsingTown?>(null)
    val town: StateFlow<BrowsingTown?> = _town.asStateFlow()

    init {
        // Only language CHANGES, never the initial emission: refresh the browsed town's name.
        viewModelScope.launch {
            // collectLatest cancels a pending name fetch when the language changes again, so only
            // the newest language's name is applied.
            session.preferredLanguageFlow.drop(1).collectLatest { _town.value?.id?.let { refreshName(it) } }
        }
        // Drop the browsed town whenever the served town changes.
        viewModelScope.launch {
            session.townId.drop(1).collect { _town.value = null }
        }
    }

    fun browse(town: TownResponse) {
        // The served town goes straight home.
        _town.value = town.id.takeUnless { it == session.townId.value }?.let { BrowsingTown(it, town.name.value) }
    }

    fun backToMyTown() {
        _town.value = null
    }

    fun makeMine() {
        val id = _town.value?.id ?: return
        viewModelScope.launch {
            // Browsing is cleared only when chooseTown reports success; otherwise the browsed town
            // stays.
            if (repository.chooseTown(session, id)) _town.value = null
        }
    }

    /**
     * The id check drops a result that arrives after the user browsed elsewhere or went home; a
     * null town ends browsing.
     */
    private suspend fun refreshName(id: String) {
        repository.getTown(id).onSuccess { town ->
            if (_town.value?.id == id) _town.value = town?.let { BrowsingTown(it.id, it.name.value) }
        }
    }
}
