/*
 * Produces lazy-list item content for a full-width primary checkout action that reports the cart's
 * id and is disabled while busy.
 */
package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.dorlaren.customer.R
import com.dorlaren.customer.data.CartPageModel
import com.dorlaren.customer.ui.components.PrimaryAction

/**
 * The click hands cart.id to onCheckout, and the button is enabled only when busy is false.
 */
internal fun CartContentCheckoutButton(
    onCheckout: (String) -> Unit,
    cart: CartPageModel,
    busy: Boolean,
): @Composable LazyItemScope.() -> Unit = {
    PrimaryAction(
        stringResource(R.string.customer_cart_checkout_action),
        { onCheckout(cart.id) },
        Modifier.fillMaxWidth(),
        !busy,
    )
}
