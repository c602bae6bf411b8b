/*
 * Builds one indexed cart line item for a lazy list, drawing each line with CartLine.
 */
package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorlaren.customer.data.CartItemModel
import com.dorlaren.customer.data.CartPageModel

/**
 * The index selects from items, not from the cart; the cart only supplies the currency. The same
 * busy flag and callbacks go to every line.
 */
@Composable
internal fun cartLineItem(
    cart: CartPageModel,
    items: List<CartItemModel>,
    busy: Boolean,
    onChangeQuantity: (String, Int) -> Unit,
    onRemove: (String) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    CartLine(
        currency = cart.currency,
        item = items[index],
        busy = busy,
        onChangeQuantity = onChangeQuantity,
        onRemove = onRemove,
    )
}
