package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorlaren.customer.ui.browse.BrowseLoading

/** Page content shown while the carts are loading. */
internal val cartsLoadingContent: @Composable ColumnScope.() -> Unit = {
    BrowseLoading()
}
