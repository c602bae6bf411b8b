/*
 * Builds the body of a town picker dialog: a top bar, then one lazy list holding a search field, a
 * result count, and either an empty message or collapsible governorate sections of town rows. The
 * caller owns the query and the per-group expansion overrides as MutableState, so both survive
 * recomposition. Typing flows back through queryState, while the groups and the searching flag
 * arrive already computed. Tapping a town reports only its id through onSelect.
 */
package com.dorlaren.customer.ui.address

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.dorlaren.core.geo.TownEntry
import com.dorlaren.core.geo.TownGroup
import com.dorlaren.core.geo.TownGrouping
import com.dorlaren.core.geo.TownList
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.TownSearchField
import com.dorlaren.core.ui.governorateSection
import com.dorlaren.customer.R
import com.dorlaren.customer.ui.components.ChoiceRow
import com.dorlaren.customer.ui.components.ScreenTopBar
import com.dorlaren.customer.ui.effects.dorlarenPress
import com.dorlaren.customer.ui.town.TownResultCount
import com.dorlaren.customer.ui.town.townLabel

/**
 * Groups are drawn exactly as given; the query is only handed to the search field and nothing here
 * filters by it.
 */
@Composable
private fun TownPickerDialogContent(
  title: String,
  onClose: () -> Unit,
  queryState: MutableState<String>,
  groups: List<TownGroup>,
  searching: Boolean,
  selectedGroupId: String?,
  list: TownList,
  onSelect: (String) -> Unit,
  overridesState: MutableState<Map<String?, Boolean>>,
) {
  Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    ScreenTopBar(title, onClose)
    LazyColumn(
      modifier = Modifier.fillMaxSize(),
      contentPadding = PaddingValues(DorlarenSpacing.lg),
      verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
    ) {
      item { TownPickerSearchItem(queryState) }

      // The count item comes before the empty check, so it is shown even when nothing matches.
      item { TownResultCount(count = TownGrouping.count(groups)) }
      if (groups.isEmpty()) {
        item { TownPickerEmptyItem() }
      } else {
        groups.forEach { group: TownGroup ->
          val groupId = group.governorateId
          // While searching every group is open; otherwise a user toggle wins over opening the selected group.
          val open =
            if (searching) true
            else (overridesState.value[groupId] ?: (groupId != null && groupId == selectedGroupId))
          governorateSection(
            group = group,
            expanded = open,
            onToggle = { overridesState.value = overridesState.value + (groupId to !open) },
            rowKey = { it.id },
            headingPressModifier = Modifier.dorlarenPress(),
          ) { town: TownEntry ->
            ChoiceRow(
              text = town.name,
              onClick = { onSelect(town.id) },
              contentDescription = stringResource(R.string.customer_town_select_aria, townLabel(town, list)),
            )
          }
        }
      }
    }
  }
}

/** The search field at the top of the list; each edit goes straight into [queryState]. */
@Composable
private fun TownPickerSearchItem(queryState: MutableState<String>) {
  TownSearchField(
    query = queryState.value,
    onQueryChange = { queryState.value = it },
    labelRes = R.string.customer_checkout_address_town_label,
    placeholderRes = R.string.customer_checkout_address_town_search,
    clearContentDescriptionRes = R.string.customer_search_field_clear,
    modifier = Modifier.dorlarenPress(),
  )
}

/** Shown in place of the groups when no town matches the query. */
@Composable
private fun TownPickerEmptyItem() {
  Text(
    text = stringResource(R.string.customer_town_search_no_results),
    style = MaterialTheme.typography.bodyLarge,
    color = MaterialTheme.colorScheme.onSurfaceVariant,
  )
}
