package com.dorlaren.customer.ui.address

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.customer.R
import com.dorlaren.customer.data.AddressRepository
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.browse.failedFrom
import com.dorlaren.customer.ui.checkout.UiText
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

internal class AddressesViewModel(
    private val addresses: AddressRepository,
) : ViewModel() {

    private val _state = MutableStateFlow<LoadState<List<AddressItem>>>(LoadState.Loading)
    val state: StateFlow<LoadState<List<AddressItem>>> = _state.asStateFlow()

    /** id of the address currently being changed, or null (one in-flight change at a time). */
    private val _busyId = MutableStateFlow<String?>(null)
    val busyId: StateFlow<String?> = _busyId.asStateFlow()

    /** Message for a failed set-default or delete, or null. */
    private val _failure = MutableStateFlow<UiText?>(null)
    val failure: StateFlow<UiText?> = _failure.asStateFlow()

    private var loadJob: Job? = null
    private var changeJob: Job? = null

    /**
     * Fetches the address book and the town catalog in parallel, so each row can show a town
     * name instead of a bare id.
     */
    fun load() {
        // Cancelling the previous load stops an older, slower response from overwriting a newer
        // one.
        loadJob?.cancel()
        // When a list is already shown, the reload runs in the background: the list stays visible,
        // and a failed refresh keeps the old list instead of showing an error.
        val background = _state.value is LoadState.Loaded
        if (!background) _state.value = LoadState.Loading
        loadJob = viewModelScope.launch {
            // A failed town lookup only leaves names blank; a failed list fails the whole load.
            val result = coroutineScope {
                val list = async { addresses.list() }
                val towns = async { addresses.towns() }
                val listed = list.await()
                // A failed town lookup becomes an empty map, so every town name is null.
                val townName = towns.await().getOrNull().orEmpty().associate { it.id to it.name.value }
                listed.map { rows -> rows.map { AddressItem(it, townName[it.town_id]) } }
            }
            result.fold(
                onSuccess = { _state.value = LoadState.Loaded(it) },
                onFailure = { if (!background) _state.value = failedFrom(it) },
            )
        }
    }

    fun setDefault(addressId: String) = change(addressId, R.string.customer_addresses_save_error) {
        addresses.setDefault(addressId)
    }

    fun delete(addressId: String) = change(addressId, R.string.customer_addresses_delete_error) {
        addresses.delete(addressId)
    }

    private fun change(addressId: String, fallback: Int, action: suspend () -> Result<Unit>) {
        // A second change while one is running is dropped, not queued, so busyId always names the
        // single row in flight.
        if (changeJob?.isActive == true) return
        _failure.value = null
        _busyId.value = addressId
        changeJob = viewModelScope.launch {
            val result = action()
            _busyId.value = null
            // A successful change reloads in the background, since a list is already loaded.
            result
                .onSuccess { load() }
                .onFailure {
                    // The server's own message wins; the string resource is used only when none
                    // can be read.
                    _failure.value = ApiErrorMessage.from(it)?.let(UiText::Plain) ?: UiText.Res(fallback)
                }
        }
    }
}
