package com.dorlaren.customer.ui.browse

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.customer.R
import com.dorlaren.customer.data.SectorModel

/**
 * The whole-screen failure content for a failed categories load, with a retry that reloads the categories.
 */
private class CategoriesFailureContent(private val current: LoadState<List<SectorModel>>, private val viewModel: CategoriesViewModel) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Only valid while current is LoadState.Failed, since any other state makes the cast
        // throw. Retry reruns viewModel.load.
        BrowseFailure(
            failure = current as LoadState.Failed,
            message = stringResource(R.string.customer_categories_load_error),
            onRetry = viewModel::load,
        )
    }
}
