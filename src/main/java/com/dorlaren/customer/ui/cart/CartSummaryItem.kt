/*
 * Shows SummaryCard for the whole cart as a list item with no index.
 */
package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorlaren.customer.data.CartPageModel

@Composable
internal fun cartSummaryItem(cart: CartPageModel): @Composable LazyItemScope.() -> Unit = {
    SummaryCard(cart)
}
