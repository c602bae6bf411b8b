/*
 * Produces lazy-list item content for a secondary action that only raises the confirmingEmpty flag
 * and never empties the cart itself.
 */
package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.dorlaren.customer.R
import com.dorlaren.customer.ui.components.SecondaryAction

/**
 * The caller owns confirmingEmpty, so setting it to true is the click's only effect, and only
 * while busy is false.
 */
internal fun CartContentEmptyCartButton(
    confirmingEmpty: MutableState<Boolean>,
    busy: Boolean,
): @Composable LazyItemScope.() -> Unit = {
    SecondaryAction(
        stringResource(R.string.customer_cart_empty_cart_action),
        { confirmingEmpty.value = true },
        enabled = !busy,
    )
}
