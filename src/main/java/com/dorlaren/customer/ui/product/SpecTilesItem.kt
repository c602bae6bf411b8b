package com.dorlaren.customer.ui.product

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.dorlaren.customer.data.ProductPageModel

/**
 * Shows product.specs as tiles. product is non-null here, so specs is read without a check.
 */
internal class SpecTilesItem(@JvmField val product: ProductPageModel) :
    Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        // Body is left out only when the composer is skipping and p3 has flag 16 set with flag 1
        // clear.
        if ((p3 and 17) == 16 && p2.skipping) {
            p2.skipToGroupEnd()
        }
        else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -504146654,
                    p3,
                    -1,
                    "com.dorlaren.customer.ui.product.ProductContent.<anonymous>.<anonymous>.<anonymous> (ProductScreen.kt:318)"
                )
            }
            SpecTiles(specs = product.specs, `$composer` = p2, `$changed` = 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
