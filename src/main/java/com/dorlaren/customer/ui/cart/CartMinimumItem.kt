/*
 * Shows the minimum-order bar as a lazy list item.
 */
package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorlaren.customer.data.CartPageModel

/**
 * orEmpty turns a missing message into an empty string.
 */
@Composable
internal fun cartMinimumItem(cart: CartPageModel): @Composable LazyItemScope.() -> Unit = {
    MinimumBar(cart.belowMinimumMessage.orEmpty(), cart.minimumProgress)
}
