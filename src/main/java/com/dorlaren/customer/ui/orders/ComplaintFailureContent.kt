package com.dorlaren.customer.ui.orders

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.customer.R
import com.dorlaren.customer.data.ComplaintPageOutcome
import com.dorlaren.customer.ui.browse.BrowseFailure
import com.dorlaren.customer.ui.browse.LoadState

/**
 * Failure state of the complaint screen, with a retry that reloads the page.
 */
@Composable
internal fun ColumnScope.ComplaintFailureContent(
    current: LoadState<ComplaintPageOutcome>,
    viewModel: ComplaintViewModel,
) {
    // Throws ClassCastException unless current is LoadState.Failed, so call this only for failed
    // states.
    val failed = current as LoadState.Failed
    BrowseFailure(
        failed = failed,
        errorMessage = stringResource(R.string.customer_order_detail_load_error),
        onRetry = viewModel::load,
    )
}
