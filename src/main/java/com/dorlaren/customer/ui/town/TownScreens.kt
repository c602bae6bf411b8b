/*
 * Shows one of three screens at a time, the town picker, the out-of-coverage list or the language
 * screen, switching on a saveable step that the screens' callbacks set. The picker and the
 * out-of-coverage screen each get a view model keyed by the shown language, collect its flows into
 * state, and handle its one-shot events in a LaunchedEffect that clears each event before calling
 * the caller's callback. The picker turns load state, search query, revealed group and per-group
 * overrides into a flat list of TownRow values and passes that list to TownRowContent, along with
 * the mutable states TownRowContent may write. The out-of-coverage screen builds its LazyColumn
 * items itself, and TownTopBar decides whether the picker's bar has a back button.
 */
package com.dorlaren.customer.ui.town

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dorlaren.core.position.PositionProvider
import com.dorlaren.core.position.rememberLocateAction
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.governorateSection
import com.dorlaren.customer.R
import com.dorlaren.customer.data.AppLanguage
import com.dorlaren.customer.data.CustomerRegionResponse
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.data.RegionLanguages
import com.dorlaren.customer.data.TownResponse
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.components.ScreenTopBar
import com.dorlaren.customer.ui.effects.dorlarenPress

/**
 * The town flow: the town picker, the out-of-coverage list it falls back to, and the language
 * screen. At the gate no [browsingTown] is given: a chosen town is stored and the gate moves on by
 * itself. From the app's "town" route the picker can also pick a town to browse.
 */
@Composable
fun TownFlow(
    session: CustomerSessionStore,
    repository: CustomerRepository,
    positionProvider: PositionProvider,
    region: CustomerRegionResponse,
    shownLanguage: AppLanguage,
    onBack: () -> Unit,
    browsingTown: BrowsingTownViewModel?,
    switchLanguage: (@Composable (onBack: () -> Unit) -> Unit)?,
    // Runs once a town is chosen as the user's own; the gate needs nothing here.
    onStartOver: () -> Unit = {},
    // Gets the town picked for browsing.
    onBrowseTown: (TownResponse) -> Unit = {},
) {
    // rememberSaveable keeps the step across configuration changes and state restoration, so a
    // rotated out-of-coverage list stays open instead of falling back to the picker.
    var step by rememberSaveable { mutableStateOf(TownStep.Picker) }
    // Back from the out-of-coverage list or the language screen returns to the picker.
    BackHandler(step != TownStep.Picker) { step = TownStep.Picker }
    // Each step renders exactly one screen, and every callback below only rewrites step, so moving
    // between screens never leaves the flow.
    when (step) {
        // At the gate browsingTown is null, so the picker gets no back action and canBrowse is
        // false, which keeps the browse row out of its list.
        TownStep.Picker ->
            TownPickerScreen(
                session = session,
                repository = repository,
                positionProvider = positionProvider,
                region = region,
                shownLanguage = shownLanguage,
                // Only the route has somewhere to go back to.
                onBack = if (browsingTown != null) onBack else null,
                canBrowse = browsingTown != null,
                onOpenLanguage = switchLanguage?.let { { step = TownStep.Language } },
                onOutOfCoverage = { step = TownStep.OutOfCoverage },
                onStartOver = onStartOver,
                onBrowseTown = onBrowseTown,
            )
        // Its back button and the BackHandler above both lead to the picker, so the two ways back
        // behave the same.
        TownStep.OutOfCoverage ->
            OutOfCoverageScreen(
                session = session,
                repository = repository,
                region = region,
                shownLanguage = shownLanguage,
                onBackToPicker = { step = TownStep.Picker },
                onStartOver = onStartOver,
            )
        // Language is only reached through onOpenLanguage, which is null when switchLanguage is
        // null, so the null-safe call renders nothing only in a case that cannot be entered.
        TownStep.Language -> switchLanguage?.invoke { step = TownStep.Picker }
    }
}

/**
 * The town picker: locate-me, search and the towns grouped by governorate. Groups start
 * collapsed; a search opens every matching group, and the group of the town locate-me found is
 * revealed.
 */
@Composable
private fun TownPickerScreen(
    session: CustomerSessionStore,
    repository: CustomerRepository,
    positionProvider: PositionProvider,
    region: CustomerRegionResponse,
    shownLanguage: AppLanguage,
    onBack: (() -> Unit)?,
    canBrowse: Boolean,
    onOpenLanguage: (() -> Unit)?,
    onOutOfCoverage: () -> Unit,
    onStartOver: () -> Unit,
    onBrowseTown: (TownResponse) -> Unit,
) {
    // The region's source language code is passed to the view model together with the shown
    // language code.
    val sourceLanguage = RegionLanguages.of(region).source.code
    // Keyed on the shown language, so a language switch lists the towns again in that language.
    val viewModel: TownPickerViewModel =
        viewModel(key = "town-picker-${shownLanguage.code}") {
            // The factory runs only when the store has no view model under this key, so
            // repository, session and provider are captured at creation, and a return to an
            // earlier language reuses that language's view model.
            TownPickerViewModel(repository, session, positionProvider, shownLanguage.code, sourceLanguage)
        }
    val towns by viewModel.towns.collectAsState()
    val selectFailed by viewModel.selectFailed.collectAsState()
    val event by viewModel.event.collectAsState()
    val answerEpoch by viewModel.answerEpoch.collectAsState()
    // locate and nearest are kept as State objects rather than unwrapped with by, so they are read
    // only where they are used: in TownRowContent, in derivedStateOf and in the locate effect.
    val locate = viewModel.locate.collectAsState()
    val nearest = viewModel.nearestTownId.collectAsState()
    // Turns a null nearest id into an empty string, so readers always get a non-null String; the
    // value is recomputed only when nearest changes.
    val nearestTownId = remember { derivedStateOf { nearest.value.orEmpty() } }
    // Browsing, query and the revealed group are saveable, so they survive recreation.
    val browsing = rememberSaveable { mutableStateOf(false) }
    val query = rememberSaveable { mutableStateOf("") }
    val revealedGroupId = rememberSaveable { mutableStateOf<String?>(null) }
    // Overrides use plain remember, so a user's own expand and collapse choices reset on
    // recreation while the query is kept.
    val overrides = remember { mutableStateOf(emptyMap<String, Boolean>()) }
    // The last locate answer acted on, so a recreated screen does not act on it again. Each
    // language has its own view model, whose answers count from 0.
    var shownEpoch by rememberSaveable(shownLanguage) { mutableIntStateOf(0) }
    // Builds the locate-me action from the view model's locate and permissionDenied, passing
    // positionProvider along.
    val onLocate =
        rememberLocateAction(
            positionProvider = positionProvider,
            onLocate = viewModel::locate,
            onDenied = viewModel::permissionDenied,
        )

    // Keyed on event, so this effect restarts whenever a new event arrives; a null event returns
    // at once.
    LaunchedEffect(event) {
        val current = event ?: return@LaunchedEffect
        // The event is marked handled before its callback runs, so it is consumed even when the
        // callback navigates away and this screen leaves composition.
        viewModel.eventHandled()
        when (current) {
            // Chosen goes to onStartOver, Browsing hands its town to onBrowseTown, and
            // OutOfCoverage switches the flow's step.
            TownEvent.Chosen -> onStartOver()
            is TownEvent.Browsing -> onBrowseTown(current.town)
            TownEvent.OutOfCoverage -> onOutOfCoverage()
        }
    }
    // A located town: clear the search and open its group so the highlighted town shows.
    LaunchedEffect(answerEpoch, towns) {
        // The effect also restarts when towns changes, so a locate answer that arrives before the
        // list finishes loading is acted on once the list is loaded.
        val list = (towns as? LoadState.Loaded)?.value ?: return@LaunchedEffect
        // Equal epochs mean this answer was already handled. For example, after a rotation
        // shownEpoch is restored as 3; if answerEpoch is still 3 nothing happens, and a new answer
        // 4 clears the query and reveals a group.
        if (answerEpoch == shownEpoch) return@LaunchedEffect
        shownEpoch = answerEpoch
        query.value = ""
        // If the nearest town is null or missing from the list, revealedGroupId becomes null,
        // which also closes a group revealed by an earlier answer.
        revealedGroupId.value = list.towns.firstOrNull { it.id == nearest.value }?.governorateId
    }

    // A query of only spaces does not count as searching, but groupsMatching still receives the
    // raw query.
    val searching = query.value.isNotBlank()
    // shownGroups is empty unless the list is loaded.
    val shownGroups = (towns as? LoadState.Loaded)?.value?.groupsMatching(query.value).orEmpty()
    val rows =
        buildList {
            // The rows are listed in display order, top to bottom.
            add(TownRow.Description)
            // Browse-another-town is offered only from the route, and only while not already
            // browsing.
            if (canBrowse && !browsing.value) add(TownRow.BrowseOther)
            if (onOpenLanguage != null) add(TownRow.Language)
            // Locate-me finds the user's own town, so it is not offered while browsing.
            if (!browsing.value) add(TownRow.Locate)
            add(TownRow.Search)
            if (selectFailed) add(TownRow.SelectFailed)
            when (val state = towns) {
                LoadState.Loading -> add(TownRow.Loading)
                is LoadState.Failed -> add(TownRow.ListFailed)
                is LoadState.Loaded -> {
                    if (searching) add(TownRow.ResultCount)
                    // NoResults also shows when the loaded list has no groups at all and nothing
                    // is being searched.
                    if (shownGroups.isEmpty()) add(TownRow.NoResults)
                    // A group is open if it has no heading, if it is the revealed group, or else
                    // if it has an override, falling back to whether a search is on. For example,
                    // during a search a group the user closed stays closed, because its override
                    // is false. Groups without a governorate id share the override key "".
                    shownGroups.forEach { group ->
                        val open =
                            group.headingless ||
                                revealedGroupId.value == group.governorateId ||
                                (overrides.value[group.governorateId.orEmpty()] ?: searching)
                        // A headingless group gets no Governorate row; its towns are listed
                        // directly.
                        if (!group.headingless) add(TownRow.Governorate(group, open))
                        // Each town row carries the whole loaded value together with its town.
                        if (open) group.towns.forEach { add(TownRow.Town(it, state.value)) }
                    }
                }
            }
        }

    Scaffold(
        topBar = { TownTopBar(stringResource(R.string.customer_town_title), onBack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // The MutableState objects themselves are passed, not their values, so TownRowContent
            // can change browsing, query, revealed group and overrides.
            TownRowContent(
                rows = rows,
                shownGroups = shownGroups,
                browsing = browsing,
                query = query,
                locate = locate,
                nearestTownId = nearestTownId,
                language = shownLanguage,
                viewModel = viewModel,
                revealedGroupId = revealedGroupId,
                overrides = overrides,
                onLocate = onLocate,
                onOpenLanguage = onOpenLanguage,
                contentPadding = PaddingValues(DorlarenSpacing.lg),
            )
        }
    }
}

/**
 * Shown when the user's location is outside every town: the region's covered towns, grouped by
 * governorate and searchable, to pick one anyway.
 */
@Composable
private fun OutOfCoverageScreen(
    session: CustomerSessionStore,
    repository: CustomerRepository,
    region: CustomerRegionResponse,
    shownLanguage: AppLanguage,
    onBackToPicker: () -> Unit,
    onStartOver: () -> Unit,
) {
    val viewModel: OutOfCoverageViewModel =
        viewModel(key = "out-of-coverage-${shownLanguage.code}") {
            // A separate key prefix keeps this view model apart from the picker's, and each
            // language gets its own.
            OutOfCoverageViewModel(repository, session, shownLanguage.code)
        }
    val towns by viewModel.towns.collectAsState()
    val selectFailed by viewModel.selectFailed.collectAsState()
    val event by viewModel.event.collectAsState()
    // As in the picker, the query is saveable while the overrides are not.
    val query = rememberSaveable { mutableStateOf("") }
    val overrides = remember { mutableStateOf(emptyMap<String, Boolean>()) }

    LaunchedEffect(event) {
        val current = event ?: return@LaunchedEffect
        // Every event is consumed; only Chosen leads anywhere, and any other event is dropped.
        viewModel.eventHandled()
        // This list only chooses a town; it offers no browsing.
        if (current == TownEvent.Chosen) onStartOver()
    }

    Scaffold(
        topBar = { ScreenTopBar(title = stringResource(R.string.customer_out_of_coverage_title), onBack = onBackToPicker) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(DorlarenSpacing.lg),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        ) {
            // The region item and the cross-region notice come first in every load state.
            item(key = "region") { OutOfCoverageRegionItem(region) }
            item(key = "cross-region") { OutOfCoverageCrossRegionNotice() }
            if (selectFailed) item(key = "select-failed") { TownSelectFailedNotice() }
            when (val state = towns) {
                LoadState.Loading -> item(key = "loading") { TownListLoading() }
                is LoadState.Failed -> item(key = "failed") { OutOfCoverageRetryItem(viewModel) }
                is LoadState.Loaded -> {
                    val list = state.value
                    // As in the picker, only a non-blank query expands groups by default, and
                    // groupsMatching gets the raw query.
                    val searching = query.value.isNotBlank()
                    val groups = list.groupsMatching(query.value)
                    item(key = "covered-title") { CoveredTownsTitle() }
                    item(key = "search") { OutOfCoverageSearchItem(query) }
                    // The count row appears only while searching, and the no-results row whenever
                    // no group matches.
                    if (searching) item(key = "count") { OutOfCoverageCountItem(groups) }
                    if (groups.isEmpty()) item(key = "no-results") { TownSearchNoResults() }
                    groups.forEach { group ->
                        val id = group.governorateId.orEmpty()
                        // A group is expanded by its override if it has one, otherwise by whether
                        // a search is on.
                        val expanded = overrides.value[id] ?: searching
                        governorateSection(
                            group = group,
                            expanded = expanded,
                            onToggle = { overrides.value = overrides.value + (id to !expanded) },
                            rowKey = { town -> "town-${town.id}" },
                            headingPressModifier = Modifier.dorlarenPress(),
                        ) { town -> OutOfCoverageTownItem(list, viewModel, town) }
                    }
                }
            }
            // The back item is added after the load-state items, so it ends the list while
            // loading, after a failure and after the groups.
            item(key = "back") { OutOfCoverageBackItem(onBackToPicker) }
        }
    }
}

/** The picker's top bar; it has a back button only when [onBack] is given. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TownTopBar(title: String, onBack: (() -> Unit)?) {
    // With a back action, the shared ScreenTopBar draws the bar; without one, a plain TopAppBar
    // marks its title as a heading for accessibility.
    if (onBack != null) {
        ScreenTopBar(title = title, onBack = onBack)
    } else {
        TopAppBar(
            title = {
                Text(
                    text = title,
                    modifier = Modifier.semantics { heading() },
                    style = MaterialTheme.typography.titleMedium,
                )
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
        )
    }
}
