package com.dorlaren.customer.ui.product

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.dorlaren.customer.R
import com.dorlaren.customer.data.ProductPageOutcome
import com.dorlaren.customer.ui.browse.BrowseFailure
import com.dorlaren.customer.ui.browse.LoadState

/**
 * The load-error content of the page's scrolling region, with a retry that reloads the product.
 */
internal class ProductScrollingPage(
  private val current: LoadState<ProductPageOutcome>,
  private val viewModel: ProductViewModel,
) : @Composable ColumnScope.() -> Unit {

  @Composable
  override fun invoke(scope: ColumnScope) {
    // Precondition: current must be Failed. Any other state throws ClassCastException here, so
    // callers show this only after a load failure.
    val failed = current as LoadState.Failed
    // One retry reference per ViewModel across recompositions.
    val retry: () -> Unit = remember(viewModel) { viewModel::load }
    // Retry reloads the whole product through the ViewModel.
    BrowseFailure(
      state = failed,
      loadErrorMessage = stringResource(R.string.customer_product_load_error),
      onRetry = retry,
    )
  }
}
