package com.dorlaren.customer.ui.product

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.dorlaren.customer.data.ProductPageModel
import com.dorlaren.customer.ui.favorites.FavoriteUiState

/**
 * Title row item. product and favorite may be null and reach TitleRow unchanged, while choices
 * must be present.
 */
internal class TitleRowItem(
    @JvmField val product: ProductPageModel?,
    @JvmField val favorite: FavoriteUiState?,
    @JvmField val choices: ProductChoices
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        if ((p3 and 17) == 16 && p2.skipping) {
            p2.skipToGroupEnd()
        }
        else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1959875159,
                    p3,
                    -1,
                    "com.dorlaren.customer.ui.product.ProductContent.<anonymous>.<anonymous>.<anonymous> (ProductScreen.kt:275)"
                )
            }
            // The favorite toggle is taken from choices at composition time. If choices changes,
            // TitleRow gets the new handler only after recomposition.
            TitleRow(
                product = product,
                favorite = favorite,
                onToggleFavorite = choices.toggleFavorite,
                `$composer` = p2,
                `$changed` = 0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
