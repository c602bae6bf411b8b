package com.dorlaren.customer.ui.orders

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.customer.R

/** Signed-out gate for the complaint screen. */
private class ComplaintSignedOutContent(
    private val onOpenAccount: () -> Unit,
) : @Composable (ColumnScope.() -> Unit) {
    /**
     * Ignores the column scope and always shows the signed-out orders message with the account
     * action.
     */
    @Composable
    override fun invoke(scrollingPage: ColumnScope) {
        SignedOutPrompt(stringResource(R.string.customer_orders_signed_out_message), onOpenAccount)
    }
}
