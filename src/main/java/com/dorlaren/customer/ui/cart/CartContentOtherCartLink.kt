/*
 * Produces lazy-list item content for a link to the customer's other carts.
 */
package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.dorlaren.customer.R
import com.dorlaren.customer.ui.components.LinkAction

/**
 * onOpenCarts is passed straight through and gets no argument.
 */
internal fun CartContentOtherCartLink(
    onOpenCarts: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    LinkAction(stringResource(R.string.customer_cart_has_other_cart), onOpenCarts)
}
