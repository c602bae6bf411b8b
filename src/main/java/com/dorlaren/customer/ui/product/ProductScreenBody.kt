/*
 * Draws the product screen's bottom content as a composable lambda object: a cart bar that is
 * always shown, then a buy bar that appears only while the load state holds a found product.
 * Inputs are read from Compose State objects at invoke time, so changes to the failure, floating
 * cart, load or selection state recompose it. Quantity changes go straight to the view model.
 * Add-to-cart requests become an AddToCart target that is opened through pageActions, while the
 * cart bar opens the cart through actions.
 */
package com.dorlaren.customer.ui.product

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import com.dorlaren.customer.R
import com.dorlaren.customer.data.FloatingCartModel
import com.dorlaren.customer.data.ProductPageOutcome
import com.dorlaren.customer.data.ProductStoreModel
import com.dorlaren.customer.ui.browse.ActionFailure
import com.dorlaren.customer.ui.browse.AddToCartRequest
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.browse.CustomerTarget
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.cart.PageCartBar

/**
 * A column with the page's floating cart bar and, once the product has been found, its buy bar.
 */
internal class ProductScreenBody(
  private val shownStore: ProductStoreModel?,
  private val actions: BrowseActions,
  private val addFailureState: State<ActionFailure?>,
  private val floatingState: State<FloatingCartModel?>,
  private val loadState: State<LoadState<ProductPageOutcome>?>,
  private val viewModel: ProductViewModel,
  private val pageActions: BrowseActions,
  private val onOpenUrl: (String) -> Unit,
  private val selectionState: State<ProductSelection>,
) : @Composable () -> Unit {

  @Composable
  override fun invoke() {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
      // The store name falls back to an empty string when no store is shown.
      PageCartBar(
        addFailure = addFailureState.value,
        addErrorMessage = stringResource(R.string.customer_product_add_to_cart_error),
        floatingCart = floatingState.value,
        storeName = shownStore?.name.orEmpty(),
        storeLogo = null,
        onOpenCart = actions.onOpenCart,
      )
      // Only a found product gets the buy bar.
      val found = (loadState.value as? LoadState.Loaded)?.value as? ProductPageOutcome.Found
      found?.let { page ->
        val product = page.product
        // Selection is read only inside this branch, so selection changes recompose this part only
        // while a product is found.
        val selection = selectionState.value
        // Keep one callback instance per ViewModel/actions across recompositions.
        val onQuantityChange: (Int) -> Unit = remember(viewModel) { viewModel::setQuantity }
        // Keyed on pageActions, the object that routes the wrapped request, so a new pageActions
        // gets a fresh callback and the old one is never reused.
        val onAddToCart: (AddToCartRequest) -> Unit = remember(pageActions) {
          { request -> pageActions.onOpenTarget(CustomerTarget.AddToCart(request)) }
        }
        ProductBuyBar(
          product = product,
          selection = selection,
          onQuantityChange = onQuantityChange,
          onAddToCart = onAddToCart,
          onOpenUrl = onOpenUrl,
        )
      }
    }
  }
}
