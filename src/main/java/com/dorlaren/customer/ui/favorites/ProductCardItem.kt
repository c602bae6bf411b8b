/*
 * Shows one product card whose open action sends the browse actions to that product's target.
 */
package com.dorlaren.customer.ui.favorites

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorlaren.customer.data.ProductCardModel
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.browse.CustomerTarget
import com.dorlaren.customer.ui.components.ProductCardView

@Composable
internal fun ProductCardItem(product: ProductCardModel, actions: BrowseActions) {
    // Keyed on product and actions, so the lambda is rebuilt only when either changes and is
    // otherwise reused across recompositions.
    val onClick =
        remember(product, actions) {
            { actions.onOpenTarget(CustomerTarget.Product(product.id)) }
        }
    ProductCardView(
        product = product,
        onOpen = onClick,
    )
}
