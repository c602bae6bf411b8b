/*
 * Renders the town picker as one lazy column, with exactly one item for each entry in rows, so the
 * caller decides which rows appear and in what order. Each TownRow case maps to one component.
 * Several of them read or write State and MutableState values held by the caller: the browse-other
 * link sets browsing, and the search field writes query. Town rows send clicks to the view model's
 * browse or select depending on browsing. Governorate rows pass revealedGroupId and overrides on
 * to TownPickerSectionHeader.
 */
package com.dorlaren.customer.ui.town

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MyLocation
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.dorlaren.core.geo.TownGroup
import com.dorlaren.core.geo.TownGrouping
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.SkeletonList
import com.dorlaren.core.ui.TownSearchField
import com.dorlaren.customer.R
import com.dorlaren.customer.data.AppLanguage
import com.dorlaren.customer.ui.account.labelRes
import com.dorlaren.customer.ui.components.AlertNotice
import com.dorlaren.customer.ui.components.ChoiceRow
import com.dorlaren.customer.ui.components.LinkAction
import com.dorlaren.customer.ui.components.SecondaryAction
import com.dorlaren.customer.ui.effects.dorlarenPress

/** Renders the picker's rows, one lazy item per row. */
@Composable
internal fun TownRowContent(
    rows: List<TownRow>,
    shownGroups: List<TownGroup>,
    browsing: MutableState<Boolean>,
    query: MutableState<String>,
    locate: State<LocateState>,
    nearestTownId: State<String>,
    language: AppLanguage,
    viewModel: TownPickerViewModel,
    revealedGroupId: MutableState<String?>,
    overrides: MutableState<Map<String, Boolean>>,
    onLocate: () -> Unit,
    onOpenLanguage: (() -> Unit)?,
    contentPadding: PaddingValues,
) {
    // The caller supplies contentPadding, so the picker's own rows add no outer padding. The list
    // fills its whole parent.
    LazyColumn(
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        modifier = Modifier.fillMaxSize(),
    ) {
        // No key is passed to item, so each item is identified only by its position in rows.
        rows.forEach { row ->
            item {
                when (row) {
                    // browsing.value is read during composition, so this text switches between the
                    // two strings whenever browsing changes.
                    TownRow.Description -> Text(
                        text =
                            stringResource(
                                if (browsing.value) {
                                    R.string.customer_town_browse_description
                                } else {
                                    R.string.customer_town_description
                                },
                            ),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // This only ever sets browsing to true. Nothing in this function sets it back
                    // to false.
                    TownRow.BrowseOther ->
                        LinkAction(
                            stringResource(R.string.customer_town_browse_other_action),
                            onClick = { browsing.value = true },
                        )
                    // locate.value is read here rather than inside LocateButton, so this item
                    // recomposes each time the lookup state changes.
                    TownRow.Locate ->
                        LocateButton(
                            locate = locate.value,
                            onClick = onLocate,
                        )
                    // The field has no text state of its own. Every change is written straight
                    // into query.value, and the field shows whatever query holds.
                    TownRow.Search ->
                        TownSearchField(
                            query = query.value,
                            onQueryChange = { query.value = it },
                            labelRes = R.string.customer_town_search_label,
                            placeholderRes = R.string.customer_town_search_placeholder,
                            clearContentDescriptionRes = R.string.customer_search_field_clear,
                            modifier = Modifier.dorlarenPress(),
                        )
                    // A failed selection gets a notice with no action, unlike ListFailed below,
                    // which offers a retry.
                    TownRow.SelectFailed ->
                        AlertNotice(
                            message = stringResource(R.string.customer_town_select_error),
                        )
                    // The padding is empty because the LazyColumn already applies contentPadding
                    // around every item.
                    TownRow.Loading ->
                        SkeletonList(
                            contentPadding = PaddingValues(),
                            description = stringResource(R.string.customer_loading),
                        )
                    // Retry calls viewModel.loadTowns directly from the notice's action.
                    TownRow.ListFailed ->
                        AlertNotice(
                            message = stringResource(R.string.customer_town_list_error),
                            actionLabel = stringResource(R.string.customer_retry),
                            onAction = viewModel::loadTowns,
                        )
                    // The count comes from shownGroups through TownGrouping.count, not from the
                    // number of rows.
                    TownRow.ResultCount ->
                        TownResultCount(count = TownGrouping.count(shownGroups))
                    TownRow.NoResults ->
                        Text(
                            text = stringResource(R.string.customer_town_search_no_results),
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    is TownRow.Town -> {
                        // This snapshot is used only for selected. The onClick below reads
                        // browsing.value again when clicked, so a click follows the current mode.
                        val isBrowsing = browsing.value
                        val town = row.town
                        val nearestId = nearestTownId.value
                        // Example: with nearestId "a", town "a" gets the nearest label and every
                        // other town gets null.
                        val badge = nearestBadge(town.id, nearestId)
                        // selected is null while browsing. Otherwise it is true only for the town
                        // whose id matches nearestId.
                        ChoiceRow(
                            text = town.name,
                            onClick = {
                                if (browsing.value) viewModel.browse(town.id) else viewModel.select(town.id)
                            },
                            contentDescription =
                                stringResource(
                                    R.string.customer_town_select_aria,
                                    townLabel(town, row.list),
                                ),
                            trailingLabel = badge,
                            selected = if (isBrowsing) null else town.id == nearestId,
                        )
                    }
                    // onOpenLanguage may be null; in that case the change-language link renders
                    // but its click does nothing.
                    TownRow.Language ->
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
                        ) {
                            // The current language's label is resolved first, then placed into the
                            // surrounding line string.
                            Text(
                                text =
                                    stringResource(
                                        R.string.customer_town_current_language_line,
                                        stringResource(language.labelRes()),
                                    ),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            LinkAction(
                                stringResource(R.string.customer_town_change_language),
                                onClick = { onOpenLanguage?.invoke() },
                            )
                        }
                    // A governorate row is its collapsible section heading.
                    is TownRow.Governorate ->
                        TownPickerSectionHeader(row, revealedGroupId, overrides)
                }
            }
        }
    }
}

/**
 * The locate-me action. It is disabled while a lookup runs; a denied permission or a failed
 * lookup is explained under it.
 */
@Composable
private fun LocateButton(locate: LocateState, onClick: () -> Unit) {
    // The button and any notice under it share one column, so a notice appears directly beneath
    // the button with the same spacing.
    Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
        // enabled is false only in the Locating state, which blocks a second lookup while one is
        // running.
        SecondaryAction(
            stringResource(R.string.customer_town_locate_button),
            onClick,
            enabled = locate != LocateState.Locating,
            icon = Icons.Outlined.MyLocation,
        )
        // The when covers every LocateState case. Denied shows a warning-styled notice, Error
        // shows a plain one, and Idle and Locating add nothing.
        when (locate) {
            LocateState.Denied -> AlertNotice(message = stringResource(R.string.customer_town_locate_denied), warning = true)
            LocateState.Error -> AlertNotice(message = stringResource(R.string.customer_town_locate_error))
            LocateState.Idle, LocateState.Locating -> Unit
        }
    }
}

/** The "nearest" badge for the town that locate-me found; null for every other town. */
@Composable
private fun nearestBadge(townId: String, nearestId: String): String? =
    if (townId == nearestId) stringResource(R.string.customer_town_nearest_badge) else null
