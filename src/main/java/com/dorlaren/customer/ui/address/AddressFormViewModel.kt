/*
 * Runs a screen for creating or editing a delivery address, including a map point picker. load
 * fetches the towns and, in edit mode, the saved addresses, then seeds the form and publishes the
 * picker's starting data; save validates and sends a create or an update. The form, picker, load
 * and saved results live in separate state flows that the screen observes. Confirming a map point
 * starts a town lookup, and townEpoch lets later town choices or closing the picker discard that
 * lookup's result. A saved result stays in saved until savedHandled clears it.
 */
package com.dorlaren.customer.ui.address

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.map.Coordinates
import com.dorlaren.core.map.MapZoom
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.core.position.PositionProvider
import com.dorlaren.core.position.PositionResult
import com.dorlaren.customer.R
import com.dorlaren.customer.data.AddressInput
import com.dorlaren.customer.data.AddressRepository
import com.dorlaren.customer.data.AddressResponse
import com.dorlaren.customer.data.POINT_SOURCE_MAP
import com.dorlaren.customer.data.TownResponse
import com.dorlaren.customer.data.isLikelyPhone
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.browse.failedFrom
import com.dorlaren.customer.ui.checkout.UiText
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * mode decides which fields are checked and whether save creates or updates; defaultTownId and
 * defaultPhone only seed the first form state, and a null phone becomes empty.
 */
internal class AddressFormViewModel(
    private val addresses: AddressRepository,
    private val mode: AddressFormMode,
    defaultTownId: String,
    defaultPhone: String?,
    private val positionProvider: PositionProvider,
) : ViewModel() {
    private val _load = MutableStateFlow<LoadState<AddressFormLoad>>(LoadState.Loading)
    val load = _load.asStateFlow()
    private val _form = MutableStateFlow(AddressFormState(townId = defaultTownId, phone = defaultPhone.orEmpty()))
    val form = _form.asStateFlow()
    private val _picker = MutableStateFlow(PointPickerState())
    val picker = _picker.asStateFlow()
    /**
     * Non-null from a successful save until savedHandled runs, so the screen reacts once.
     */
    private val _saved = MutableStateFlow<AddressResponse?>(null)
    val saved = _saved.asStateFlow()

    private var towns: List<TownResponse> = emptyList()
    private var loadJob: Job? = null
    private var saveJob: Job? = null
    private var locateJob: Job? = null
    private var townJob: Job? = null
    /**
     * Raised by setTown, closePicker and detectTown; a town lookup applies its result only if this
     * value has not changed since it started.
     */
    private var townEpoch = 0

    init { load() }

    fun load() {
        // Cancelling first stops an older load from overwriting the state after a retry.
        loadJob?.cancel()
        _load.value = LoadState.Loading
        loadJob = viewModelScope.launch {
            val loadedTowns = addresses.towns()
            val editId = (mode as? AddressFormMode.Edit)?.addressId
            // The address list is only needed in edit mode, to find the address being edited by
            // id.
            val list = if (editId == null) null else addresses.list()
            (loadedTowns.exceptionOrNull() ?: list?.exceptionOrNull())?.let { _load.value = failedFrom(it); return@launch }
            // getOrThrow cannot throw here, because any failure has already returned above.
            towns = loadedTowns.getOrThrow()
            val seed = editId?.let { id -> list?.getOrNull()?.firstOrNull { it.id == id } }
            // An edit id missing from the list is reported as Missing rather than as a load
            // failure.
            if (editId != null && seed == null) {
                _load.value = LoadState.Loaded(AddressFormLoad.Missing)
                return@launch
            }
            seed?.let { address ->
                _form.value = AddressFormState(
                    townId = address.town_id,
                    landmark = address.landmark,
                    phone = address.phone,
                    street = address.street.orEmpty(),
                    label = address.label.orEmpty(),
                    isDefault = address.is_default,
                )
            }
            _load.value = LoadState.Loaded(
                AddressFormLoad.Ready(
                    if (seed != null) AddressFormData(towns, seed.coordinates, seed.point_source == POINT_SOURCE_MAP)
                    else AddressFormData(towns, centerOf(_form.value.townId)),
                ),
            )
        }
    }

    /**
     * Falls back to the first town that has a center, e.g. when townId is null or that town has no
     * center; yields null if no town has one.
     */
    private fun centerOf(townId: String?): Coordinates? =
        towns.firstOrNull { it.id == townId }?.center ?: towns.firstNotNullOfOrNull { it.center }

    fun setTown(townId: String) {
        // Bumping the epoch makes a running detectTown drop its result, so the user's manual
        // choice wins.
        townEpoch += 1
        townJob?.cancel()
        update { it.copy(townId = townId, detectingTown = false, failure = null) }
    }

    /**
     * Editing a field clears only that field's error.
     */
    fun setLandmark(value: String) = update { it.copy(landmark = value, errors = it.errors.copy(landmark = null)) }

    fun setPhone(value: String) = update { it.copy(phone = value, errors = it.errors.copy(phone = null)) }

    fun setStreet(value: String) = update { it.copy(street = value) }

    fun setLabel(value: String) = update { it.copy(label = value) }

    fun setDefault(value: Boolean) = update { it.copy(isDefault = value) }

    private inline fun update(change: (AddressFormState) -> AddressFormState) = _form.update(change)

    private val saveErrorRes: Int
        get() = if (mode is AddressFormMode.Checkout) R.string.customer_checkout_address_save_error else R.string.customer_addresses_save_error

    fun save() {
        // Repeat taps are ignored while a save is running.
        if (saveJob?.isActive == true) return
        val form = _form.value
        val town = form.townId
        // Only checkout mode produces per-field errors; other modes rely on the ok check below.
        val errors = if (mode is AddressFormMode.Checkout) AddressFieldErrors(
            landmark = if (form.landmark.isBlank()) R.string.customer_map_point_picker_empty_state_reason else null,
            phone = if (isLikelyPhone(form.phone)) null else R.string.customer_checkout_email_invalid_phone,
        ) else AddressFieldErrors()
        // In Edit mode with a blank phone, ok is false and errors is empty, so only the general
        // save error is shown.
        val ok = town != null && (mode is AddressFormMode.Checkout || !form.landmark.isBlank() && !form.phone.isBlank())
        if (!ok || errors.any) {
            // Field errors alone set no general failure message.
            _form.value = form.copy(errors = errors, failure = if (!ok) UiText.Res(saveErrorRes) else null)
            return
        }
        _form.value = form.copy(busy = true, failure = null, errors = AddressFieldErrors())
        val input = AddressInput(checkNotNull(town), form.point, form.landmark, form.phone, form.street, form.label, form.isDefault)
        saveJob = viewModelScope.launch {
            (if (mode is AddressFormMode.Edit) addresses.update(mode.addressId, input) else addresses.create(input))
                .onSuccess {
                    // Copying the current value keeps edits made while the request was running.
                    _form.value = _form.value.copy(busy = false)
                    _saved.value = it
                }.onFailure {
                    _form.value = _form.value.copy(
                        busy = false,
                        failure = ApiErrorMessage.from(it)?.let(UiText::Plain) ?: UiText.Res(saveErrorRes),
                    )
                }
        }
    }

    /**
     * Called by the screen after it has acted on a saved address.
     */
    fun savedHandled() { _saved.value = null }

    fun openPicker() {
        val point = _form.value.point
        val data = ((_load.value as? LoadState.Loaded)?.value as? AddressFormLoad.Ready)?.data
        // The point counts as placed if the form already has one or the loaded address came from
        // the map.
        val placed = point != null || data?.startIsPlaced == true
        // Start priority: the form's point, then a placed start center, then the chosen town's
        // center, then the loaded start center.
        val start = point ?: if (placed) data?.startCenter else centerOf(_form.value.townId) ?: data?.startCenter
        // Without a start point the map cannot be shown.
        _picker.value = PointPickerState(
            open = true,
            focus = start,
            focusZoom = if (placed) MapZoom.Placed else MapZoom.TownCenter,
            moved = point,
            mapFailed = start == null,
        )
    }

    /**
     * Cancels locating and any town lookup; bumping the epoch also drops a lookup that has already
     * returned.
     */
    fun closePicker() {
        locateJob?.cancel()
        townJob?.cancel()
        townEpoch += 1
        _form.update { it.copy(detectingTown = false) }
        _picker.update { it.copy(open = false, locating = false) }
    }

    fun onMapMoved(point: Coordinates) = _picker.update { it.copy(moved = point) }

    fun onMapFailed() = _picker.update { it.copy(mapFailed = true) }

    fun retryMap() {
        // With no focus the map has nothing to show, so retrying would fail again.
        if (_picker.value.focus == null) return
        // Raising mapAttempt gives the screen a changed value that it can treat as a request to
        // reload the map.
        _picker.update { it.copy(mapFailed = false, mapAttempt = it.mapAttempt + 1) }
    }

    fun permissionDenied() = _picker.update {
        it.copy(locating = false, locateFailed = false, permissionDenied = true)
    }

    fun locateMe() {
        // A second request while locating is ignored.
        if (_picker.value.locating) return
        _picker.update { it.copy(locating = true, locateFailed = false, permissionDenied = false) }
        locateJob = viewModelScope.launch {
            when (val fix = positionProvider.locate(true)) {
                is PositionResult.Found -> {
                    val coords = Coordinates(fix.latitude, fix.longitude)
                    // Setting moved as well as focus lets confirmPoint accept the located spot
                    // without a map drag.
                    _picker.update { it.copy(focus = coords, focusZoom = MapZoom.Placed, moved = coords, locating = false) }
                }
                PositionResult.Unavailable -> _picker.update { it.copy(locating = false, locateFailed = true) }
            }
        }
    }

    private fun detectTown(point: Coordinates) {
        townJob?.cancel()
        // The epoch is captured here so the result can be checked once the lookup returns.
        val epoch = ++townEpoch
        _form.update { it.copy(detectingTown = true) }
        townJob = viewModelScope.launch {
            val detected = addresses.townAt(point)
            // A newer town choice or a closed picker makes this lookup stale.
            if (epoch != townEpoch) return@launch
            _form.update {
                it.copy(
                    townId = if (detected != null && towns.any { town -> town.id == detected }) detected else it.townId,
                    detectingTown = false,
                )
            }
        }
    }

    fun confirmPoint() {
        locateJob?.cancel()
        val moved = _picker.value.moved
        _picker.update { it.copy(open = false, locating = false) }
        // The picker closes even when nothing was moved, and the form then stays unchanged.
        if (moved == null) return
        _form.update { it.copy(point = moved) }
        detectTown(moved)
    }
}
