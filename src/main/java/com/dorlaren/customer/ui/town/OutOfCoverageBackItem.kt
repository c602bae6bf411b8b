package com.dorlaren.customer.ui.town

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.dorlaren.customer.R
import com.dorlaren.customer.ui.components.LinkAction

/**
 * Link back to the town picker. It holds no state and passes the callback straight through.
 */
@Composable
internal fun LazyItemScope.OutOfCoverageBackItem(
    onBackToPicker: () -> Unit,
) {
    LinkAction(
        stringResource(R.string.customer_out_of_coverage_back_to_town),
        onClick = onBackToPicker
    )
}
