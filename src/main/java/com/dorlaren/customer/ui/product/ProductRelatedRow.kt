/*
 * Shows the product page's related products as a horizontally scrolling lazy row, with one
 * fixed-width card for each entry in product.related. Tapping a card opens that product's target
 * through the browse actions. The card's call action passes the store's call phone to the shared
 * URL opener.
 */
package com.dorlaren.customer.ui.product

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.customer.data.ProductPageModel
import com.dorlaren.customer.data.ProductStoreModel
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.browse.CustomerTarget
import com.dorlaren.customer.ui.components.ProductCardView

/**
 * The page's related products, shown as a horizontal row of product cards keyed by product id.
 */
@Composable
internal fun ProductRelatedRow(
  product: ProductPageModel,
  store: ProductStoreModel,
  actions: BrowseActions,
  onOpenUrl: (String) -> Unit,
) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md)) {
      // Keying by id keeps each card's remembered state with its product when the list changes.
      // Duplicate ids in related make LazyRow throw. An empty list gives an empty row.
      items(product.related, key = { it.id }) { suggestion ->
        ProductCardView(
          product = suggestion,
          onOpen = remember(actions, suggestion) {
            { actions.onOpenTarget(CustomerTarget.Product(suggestion.id)) }
          },
          phone = store.callPhoneFor(priceOnRequest = true),
          onCall = onOpenUrl,
          modifier = Modifier.width(DorlarenSize.productRailCard),
        )
      }
    }
}
