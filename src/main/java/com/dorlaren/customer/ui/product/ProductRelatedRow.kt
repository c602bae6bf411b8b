package com.dorlaren.customer.ui.product

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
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
internal class ProductRelatedRow(
  private val product: ProductPageModel,
  private val store: ProductStoreModel,
  private val actions: BrowseActions,
  private val onOpenUrl: (String) -> Unit,
) : @Composable LazyItemScope.() -> Unit {

  @Composable
  override fun invoke(scope: LazyItemScope) {
    // spacedBy puts the gap only between cards, not before the first or after the last.
    LazyRow(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md)) {
      // Keys must be unique, since LazyRow throws on duplicate keys. Keying by id keeps each
      // card's state with its product when the list changes. An empty list renders no cards.
      items(product.related, key = { it.id }) { suggestion ->
        ProductCardView(
          item = suggestion,
          onClick = remember(actions, suggestion) {
            { actions.onOpenTarget(CustomerTarget.Product(suggestion.id)) }
          },
          callPhone = store.callPhoneFor(orderingOpen = true),
          onOpenUrl = onOpenUrl,
          modifier = Modifier.width(DorlarenSize.productRailCard),
          compact = false,
        )
      }
    }
  }
}
