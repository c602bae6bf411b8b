package com.dorlaren.customer.ui.town

import androidx.lifecycle.viewModelScope

import com.dorlaren.core.geo.TownEntry
import com.dorlaren.core.geo.TownList
import com.dorlaren.core.position.PositionProvider
import com.dorlaren.core.position.PositionResult
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.data.TownResponse
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.browse.failedFrom

import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Screen state of the town picker: loads the town list and finds the town for the current position
 * ([PositionProvider] → [CustomerRepository.resolveTown]). Confirming a choice is
 * [TownChoosingViewModel]'s job.
 *
 * The list is fetched in the shown language. When the source language ([sourceLanguage]) differs
 * from the shown language ([shownLanguage]), the source-language list is fetched too and each town
 * gets its source-language name. If that list fails, the shown-language list is shown alone.
 */
internal class TownPickerViewModel(
    private val repository: CustomerRepository,
    session: CustomerSessionStore,
    private val positionProvider: PositionProvider,
    private val shownLanguage: String,
    private val sourceLanguage: String,
) : TownChoosingViewModel(repository, session) {
    private val _towns = MutableStateFlow<LoadState<TownList>>(LoadState.Loading)
    val towns: StateFlow<LoadState<TownList>> = _towns.asStateFlow()

    private val _locate = MutableStateFlow<LocateState>(LocateState.Idle)
    val locate: StateFlow<LocateState> = _locate.asStateFlow()

    private val _nearestTownId = MutableStateFlow<String?>(null)
    val nearestTownId: StateFlow<String?> = _nearestTownId.asStateFlow()

    /** Bumped each time a town is found from the current position. */
    private val _answerEpoch = MutableStateFlow(0)
    val answerEpoch: StateFlow<Int> = _answerEpoch.asStateFlow()

    private var loadJob: Job? = null

    private var locateJob: Job? = null

    /** Epoch used to drop stale locate answers. */
    private var locateEpoch = 0

    init {
        loadTowns()
    }

    /** (Re)loads the list, cancelling any load in flight. */
    fun loadTowns() {
        // Cancelling first stops an older load from overwriting a newer result.
        loadJob?.cancel()
        _towns.value = LoadState.Loading
        loadJob =
            viewModelScope.launch {
                // Both lists load at once. The source-language list is requested only when the two
                // languages differ.
                val shown = async { repository.listTowns() }
                val source =
                    if (sourceLanguage != shownLanguage) {
                        async { repository.listTowns(sourceLanguage) }
                    } else {
                        null
                    }
                val listed =
                    shown.await().getOrElse {
                        _towns.value = failedFrom(it)
                        return@launch
                    }
                // A failed source-language list is ignored; towns show without their source name.
                val byId = source?.await()?.getOrNull()?.associate { it.id to it.name.value } ?: emptyMap()
                _towns.value =
                    LoadState.Loaded(
                        TownList(
                            listed.map { it.toTownEntry(byId) },
                            shownLanguage,
                        ),
                    )
            }
    }

    fun permissionDenied() {
        _locate.value = LocateState.Denied
    }

    /** A manual pick discards any locate in flight. */
    override fun onManualSelect() {
        // Bumping the epoch as well as cancelling means a result that is already in flight is
        // ignored.
        locateEpoch++
        locateJob?.cancel()
        _locate.value = LocateState.Idle
    }

    /** Finds the town for the current position; does nothing while a lookup runs. */
    fun locate() {
        // Repeated taps while a lookup runs start no second lookup.
        if (_locate.value == LocateState.Locating) return
        _locate.value = LocateState.Locating
        // The lookup keeps the epoch it started with. Any later locate or hand pick changes the
        // current epoch, so this lookup's result is dropped.
        val mine = ++locateEpoch
        locateJob =
            viewModelScope.launch {
                val found =
                    when (val position = positionProvider.locate()) {
                        PositionResult.Unavailable -> {
                            if (mine == locateEpoch) _locate.value = LocateState.Error
                            return@launch
                        }
                        is PositionResult.Found -> position
                    }
                repository.resolveTown(found.latitude, found.longitude)
                    .onSuccess { townId ->
                        if (mine != locateEpoch) return@launch
                        _locate.value = LocateState.Idle
                        if (townId == null) {
                            // A null id means the position is outside every town's coverage.
                            raise(TownEvent.OutOfCoverage)
                        } else {
                            _nearestTownId.value = townId
                            // A StateFlow skips equal values, so finding the same town again would
                            // not re-emit the id. The epoch bump lets observers react anyway.
                            _answerEpoch.value += 1
                        }
                    }
                    .onFailure { if (mine == locateEpoch) _locate.value = LocateState.Error }
            }
    }
}

// The source name is only listed when it differs from the displayed name.
internal fun TownResponse.toTownEntry(sourceNamesById: Map<String, String>): TownEntry =
  TownEntry(
    id = id,
    name = name.value,
    governorate = governorate,
    searchNames = listOfNotNull(sourceNamesById[id]?.takeIf { it != name.value }),
  )

// Stores the town in the session once the repository confirms it; false if the lookup fails.
internal suspend fun CustomerRepository.chooseTown(
  session: CustomerSessionStore,
  townId: String,
): Boolean {
  // A failed lookup, or one that yields no town, returns before the session is touched.
  val town = getTown(townId).getOrNull() ?: return false
  // Stores the id the repository returned, not the requested one.
  session.setTownId(town.id)
  return true
}
