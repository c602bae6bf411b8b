/*
 * Shows the store page's load failure with a localized error message and a retry action that
 * reloads the page through the view model.
 */
package com.dorlaren.customer.ui.store

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.dorlaren.customer.R
import com.dorlaren.customer.data.StorePageOutcome
import com.dorlaren.customer.ui.browse.BrowseFailure
import com.dorlaren.customer.ui.browse.LoadState

internal class FailurePage(
    private val current: LoadState<StorePageOutcome>,
    private val viewModel: StoreViewModel,
) {

    @Composable
    fun ColumnScope.Content() {
        // The cast requires current to already be LoadState.Failed, and any other state throws
        // ClassCastException here, so this page is only built for a failed load.
        BrowseFailure(
            failed = current as LoadState.Failed,
            errorMessage = stringResource(R.string.customer_store_load_error),
            onRetry = { viewModel.load() },
        )
    }
}
