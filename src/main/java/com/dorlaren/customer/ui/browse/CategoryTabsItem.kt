/*
 * Renders the products/stores switch. It maps the chosen side to a CategoryTab and passes it to
 * selectTab, which reads that tab's list on its first visit.
 */
package com.dorlaren.customer.ui.browse

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
private fun LazyItemScope.CategoryTabsItem(
    viewModel: CategoryViewModel,
    tab: State<CategoryTab>
) {
    ProductsStoresTabs(tab.value == CategoryTab.Products, null, null, { selectProducts ->
        viewModel.selectTab(if (selectProducts) CategoryTab.Products else CategoryTab.Stores)
    })
}
