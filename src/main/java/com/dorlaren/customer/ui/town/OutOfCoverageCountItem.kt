package com.dorlaren.customer.ui.town

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.dorlaren.core.geo.TownGroup
import com.dorlaren.core.geo.TownGrouping

@Composable
internal fun LazyItemScope.OutOfCoverageCountItem(
    groups: List<TownGroup>,
) {
    // The count comes from TownGrouping.count, not from the size of the group list.
    TownResultCount(TownGrouping.count(groups))
}
