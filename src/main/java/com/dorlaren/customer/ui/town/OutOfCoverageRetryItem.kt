package com.dorlaren.customer.ui.town

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.dorlaren.customer.R
import com.dorlaren.customer.ui.components.AlertNotice

@Composable
internal fun LazyItemScope.OutOfCoverageRetryItem(
    viewModel: OutOfCoverageViewModel,
) {
    // Remembered per view model so the notice keeps a stable onAction across recompositions. A
    // different view model replaces it.
    val retry = remember(viewModel) {
        viewModel::load
    }
    // Tapping the action calls load again on the same view model.
    AlertNotice(
        message = stringResource(R.string.customer_out_of_coverage_load_error),
        actionLabel = stringResource(R.string.customer_retry),
        onAction = retry
    )
}
