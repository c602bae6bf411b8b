/*
 * Shows one cart notice message per list index.
 */
package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorlaren.customer.data.CartPageModel
import com.dorlaren.customer.ui.components.AlertNotice

/**
 * The index must lie within noticeMessages. Unlike the failure item, this one passes info = true.
 */
@Composable
internal fun cartNoticeItem(cart: CartPageModel): @Composable LazyItemScope.(Int) -> Unit = { index ->
    AlertNotice(cart.noticeMessages[index], info = true)
}
