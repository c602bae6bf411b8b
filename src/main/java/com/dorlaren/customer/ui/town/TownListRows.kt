package com.dorlaren.customer.ui.town

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.core.ui.SkeletonList
import com.dorlaren.customer.R
import com.dorlaren.customer.ui.components.AlertNotice
import com.dorlaren.customer.ui.components.SectionTitle

/*
 * Fixed rows of the `TownScreens` list: the cross-region notice, error, loading, no results and
 * the covered towns' heading.
 */

/**
 * Takes no parameters, so this row depends only on string resources and the theme. It shares
 * the muted onSurfaceVariant colour with the no-results row but uses a smaller type size.
 */
@Composable
internal fun LazyItemScope.OutOfCoverageCrossRegionNotice() {
    Text(
        stringResource(R.string.customer_out_of_coverage_cross_region_notice),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * Takes no arguments, so no error detail reaches this row; it always shows the same message.
 */
@Composable
internal fun LazyItemScope.TownSelectFailedNotice() {
    AlertNotice(stringResource(R.string.customer_town_select_error))
}

/**
 * Empty PaddingValues gives the skeleton zero padding, so it adds no inset inside the list
 * row.
 */
@Composable
internal fun LazyItemScope.TownListLoading() {
    SkeletonList(
        contentPadding = PaddingValues(),
        description = stringResource(R.string.customer_loading),
    )
}

@Composable
internal fun LazyItemScope.TownSearchNoResults() {
    Text(
        stringResource(R.string.customer_town_search_no_results),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyLarge,
    )
}

@Composable
internal fun LazyItemScope.CoveredTownsTitle() {
    SectionTitle(stringResource(R.string.customer_out_of_coverage_covered_towns_title))
}
