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

/** 「拠点名（県名）」。県名が無いか、名前が他の拠点と共有されていなければ拠点名そのまま。共有の有無は [TownList.isShared] に依る。 */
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

/** 現在の絞り込みの結果件数。読み上げてほしいので polite な live region。 */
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
