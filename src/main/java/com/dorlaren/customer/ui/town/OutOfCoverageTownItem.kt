package com.dorlaren.customer.ui.town

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.dorlaren.core.geo.TownEntry
import com.dorlaren.core.geo.TownList
import com.dorlaren.customer.R
import com.dorlaren.customer.ui.components.ChoiceRow

@Composable
internal fun OutOfCoverageTownItem(
    list: TownList,
    viewModel: OutOfCoverageViewModel,
    town: TownEntry,
) {
    // Keyed on both view model and town, so a reused row never selects a previous town's id.
    val select = remember(viewModel, town) {
        { viewModel.select(town.id) }
    }
    // The spoken label uses the town's label as resolved against the whole list.
    ChoiceRow(
        text = town.name,
        contentDescription = stringResource(R.string.customer_town_select_aria, townLabel(town, list)),
        onClick = select
    )
}
