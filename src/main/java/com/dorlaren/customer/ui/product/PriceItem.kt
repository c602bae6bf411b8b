package com.dorlaren.customer.ui.product

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.dorlaren.customer.data.ProductPageModel

/**
 * Price row for one list item. product may be null and reaches PriceRow unchanged. Nothing here
 * checks it or falls back to another value.
 */
internal class PriceItem(@JvmField val product: ProductPageModel?) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        if ((p3 and 17) == 16 && p2.skipping) {
            p2.skipToGroupEnd()
        }
        else {
            if (isTraceInProgress()) {
                traceEventStart(
                    580089846,
                    p3,
                    -1,
                    "com.dorlaren.customer.ui.product.ProductContent.<anonymous>.<anonymous>.<anonymous> (ProductScreen.kt:282)"
                )
            }
            PriceRow(product, p2, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
