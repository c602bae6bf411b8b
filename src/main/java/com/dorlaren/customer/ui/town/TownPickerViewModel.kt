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
 * 拠点選択モーダルの画面状態。拠点一覧の取得と、現在地からの拠点特定（[PositionProvider] →
 * [CustomerRepository.resolveTown]）を束ねる。確定は [TownChoosingViewModel] が担う。
 *
 * 一覧は表示言語で取り、元言語（[sourceLanguage]）が表示言語（[shownLanguage]）と異なるときは
 * 元言語の一覧も取って、各拠点に元言語の名前を添える。元言語の一覧が取れなくても表示言語の一覧だけで表示する。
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

    /** 現在地から拠点が特定できるたびに上がる番号。 */
    private val _answerEpoch = MutableStateFlow(0)
    val answerEpoch: StateFlow<Int> = _answerEpoch.asStateFlow()

    private var loadJob: Job? = null

    private var locateJob: Job? = null

    /** 古くなった位置特定の応答を捨てるための番号。 */
    private var locateEpoch = 0

    init {
        loadTowns()
    }

    /** 一覧の（再）読み込み。進行中の読み込みは取り消す。 */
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
                // 元言語の一覧の失敗は無視し、元言語の名前なしで表示する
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

    /** 手で選んだら進行中の位置特定を捨てる。 */
    override fun onHandPick() {
        // Bumping the epoch as well as cancelling means a result that is already in flight is
        // ignored.
        locateEpoch++
        locateJob?.cancel()
        _locate.value = LocateState.Idle
    }

    /** 現在地から拠点を特定する。進行中に呼ばれても何もしない。 */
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
