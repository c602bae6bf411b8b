package com.dorlaren.customer.ui.orders

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.customer.R

/** Signed-out gate for the complaint screen. */
@Composable
internal fun ColumnScope.ComplaintSignedOutContent(
    onOpenAccount: () -> Unit,
) {
    // Always shows the signed-out orders message with the account action.
    SignedOutPrompt(stringResource(R.string.customer_orders_signed_out_message), onOpenAccount)
}
