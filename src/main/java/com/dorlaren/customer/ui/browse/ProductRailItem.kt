/*
 * Renders one product rail entry: given an index, it reads that entry from items and shows it as a
 * fixed-width product card, passing the store-name flag, call phone and call callback through
 * unchanged.
 */
package com.dorlaren.customer.ui.browse

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.customer.data.ProductCardModel
import com.dorlaren.customer.ui.components.ProductCardView

internal class ProductRailItem(
    private val items: List<Any?>,
    private val onOpen: (CustomerTarget) -> Unit,
    private val showStoreName: Boolean,
    private val callPhone: String?,
    private val onCall: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry must be a ProductCardModel; any other type throws ClassCastException.
        val model = items[index] as ProductCardModel
        ProductCardView(
            model = model,
            onClick = remember(onOpen, model) { ProductOpenAction(onOpen, model) },
            modifier = Modifier.width(DorlarenSize.productRailCard),
            showStoreName = showStoreName,
            callPhone = callPhone,
            onCall = onCall,
        )
    }
}
