/*
 * Holds the carts-loading page content as a field of one object.
 */
package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$CartScreensKt` {
    /**
     * Refers to the existing lambda rather than wrapping a new one.
     */
    val lambda_1: @Composable ColumnScope.() -> Unit = cartsLoadingContent
}
