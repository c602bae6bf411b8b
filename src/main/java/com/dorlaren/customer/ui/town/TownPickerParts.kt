package com.dorlaren.customer.ui.town

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics

import com.dorlaren.core.geo.TownEntry
import com.dorlaren.core.geo.TownList
import com.dorlaren.core.ui.formatCount
import com.dorlaren.customer.R

/**
 * "Town (governorate)"; the bare town name when no governorate is known or the name is not shared
 * with another town. [TownList.isShared] says whether it is shared.
 */
@Composable
internal fun townLabel(town: TownEntry, list: TownList): String {
    // The label takes the "name (governorate)" form only when a governorate is known and the name
    // is shared with another town. Otherwise it is the bare name.
    val gov = town.governorateName
    return if (gov != null && list.isShared(town)) {
        stringResource(R.string.customer_town_picker_shared_name, town.name, gov)
    } else {
        town.name
    }
}

/** Result count of the current filter, in a polite live region so that it is read out. */
@Composable
internal fun TownResultCount(count: Int, modifier: Modifier = Modifier) {
    // The count is used twice: to pick the plural form and, after formatting, as the text shown.
    // The polite live region makes screen readers announce each new count.
    Text(
        text = pluralStringResource(
            R.plurals.customer_town_picker_result_count,
            count,
            count.formatCount(),
        ),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = modifier.semantics { liveRegion = LiveRegionMode.Polite },
    )
}
