/*
 * Builds the list item shown when a store's cart is empty: a message naming the store, a primary
 * action back to that store, and a secondary action to browse categories. The factory returns a
 * lambda with a LazyItemScope receiver, so it can be used as a lazy list item's content, and each
 * button forwards a tap to the matching callback.
 */
package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CartPageModel
import com.dorlaren.customer.ui.components.PrimaryAction
import com.dorlaren.customer.ui.components.SecondaryAction

/**
 * The cart is captured when this factory runs, so the store name and id come from that snapshot.
 */
@Composable
internal fun cartActionsItem(
    cart: CartPageModel,
    onOpenStore: (String) -> Unit,
    onBrowseCategories: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md), horizontalAlignment = Alignment.Start) {
        // The store name is inserted into the formatted empty-cart string.
        Text(
            text = stringResource(R.string.customer_cart_empty_for_store, cart.storeName),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The tap passes cart.storeId to onOpenStore.
        PrimaryAction(
            text = stringResource(R.string.customer_cart_back_to_store_action),
            onClick = { onOpenStore(cart.storeId) },
        )
        // The browse callback is passed through as is, with no arguments.
        SecondaryAction(
            text = stringResource(R.string.customer_cart_browse_categories_action),
            onClick = onBrowseCategories,
        )
    }
}
