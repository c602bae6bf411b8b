package com.dorlaren.customer.ui.browse

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.customer.R

/**
 * The whole-screen failure content for a failed category load, with a retry that reloads the category.
 */
private class CategoryFailureContent(private val current: LoadState<CategoryOutcome>, private val viewModel: CategoryViewModel) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Requires current to be LoadState.Failed, or the cast throws. Retry reruns
        // viewModel.load.
        BrowseFailure(
            failure = current as LoadState.Failed,
            message = stringResource(R.string.customer_category_load_error),
            onRetry = viewModel::load,
        )
    }
}
