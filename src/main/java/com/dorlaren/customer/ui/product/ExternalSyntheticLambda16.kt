package com.dorlaren.customer.ui.product

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import com.dorlaren.customer.data.ProductPageModel
import com.dorlaren.customer.data.ProductStoreModel
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.favorites.FavoriteUiState

/**
 * Holds everything the product list needs and passes it, along with the LazyListScope, to
 * buildProductItems. Nullable fields are forwarded unchanged, so any null handling happens in
 * buildProductItems.
 */
class ExternalSyntheticLambda16(
    @JvmField val state: FavoriteUiState?,
    @JvmField val model: ProductPageModel?,
    @JvmField val selection: ProductSelection?,
    @JvmField val choices: ProductChoices?,
    @JvmField val actions: BrowseActions?,
    @JvmField val pagerState: PagerState?,
    @JvmField val viewerStart: MutableState<Int>?,
    @JvmField val store: ProductStoreModel?,
    @JvmField val callback: Function1<*, *>
) : Function1<LazyListScope, Any?> {
    override fun invoke(p1: LazyListScope): Any? =
        buildProductItems(
            state,
            model,
            selection,
            choices,
            actions,
            pagerState,
            viewerStart,
            store,
            callback,
            p1
        )
}
