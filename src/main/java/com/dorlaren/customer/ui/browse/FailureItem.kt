package com.dorlaren.customer.ui.browse

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.dorlaren.customer.R

/**
 * Shown when the search failed; Retry asks the view model to run it again.
 */
@Composable
internal fun FailedNotice(
    current: LoadState<SearchResults>,
    viewModel: SearchViewModel,
) {
    // Throws unless current is Failed, so this item must be built only for a failed state.
    val failed = current as LoadState.Failed
    val message = stringResource(R.string.customer_search_load_error)
    // Retry runs the search again in the view model.
    val onRetry: () -> Unit = remember(viewModel) { viewModel::retry }
    BrowseFailure(failed = failed, errorMessage = message, onRetry = onRetry)
}
