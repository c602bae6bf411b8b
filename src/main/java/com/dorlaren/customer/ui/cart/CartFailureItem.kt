/*
 * Shows a cart action failure as an alert list item.
 */
package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorlaren.customer.R
import com.dorlaren.customer.ui.browse.ActionFailure
import com.dorlaren.customer.ui.components.AlertNotice

/**
 * Passes the failure and the cart's own error string resource to failureText.
 */
@Composable
internal fun cartFailureItem(failure: ActionFailure): @Composable LazyItemScope.() -> Unit = {
    AlertNotice(
        message = failureText(failure, R.string.customer_cart_action_error),
    )
}
