/*
 * Produces the lazy-list header for a cart: a back-to-store link above a row holding the store
 * name and an open or closed badge. The link reports the cart's store id rather than anything
 * shown on screen.
 */
package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics

import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CartPageModel
import com.dorlaren.customer.ui.components.BadgeKind
import com.dorlaren.customer.ui.components.LinkAction
import com.dorlaren.customer.ui.components.StatusBadge

internal fun CartContentStoreHeader(
    onOpenStore: (String) -> Unit,
    cart: CartPageModel,
): @Composable LazyItemScope.() -> Unit = {
    Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs)) {
        // Reports cart.storeId to onOpenStore, while the visible label is a fixed string resource.
        LinkAction(stringResource(R.string.customer_cart_back_to_store), { onOpenStore(cart.storeId) })
        Row(
            horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f, fill = false) lets a long name shrink within the row so the badge keeps
            // its space, without stretching short names. Heading semantics mark the name for
            // screen readers.
            Text(
                text = cart.storeName,
                modifier = Modifier.weight(1f, fill = false).semantics { heading() },
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.headlineSmall,
            )
            // isOpenNow true shows BadgeKind.Open, and false shows BadgeKind.Closed.
            StatusBadge(if (cart.isOpenNow) BadgeKind.Open else BadgeKind.Closed)
        }
    }
}
