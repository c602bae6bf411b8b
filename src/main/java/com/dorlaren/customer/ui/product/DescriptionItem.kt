package com.dorlaren.customer.ui.product

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.dorlaren.customer.data.ProductPageModel

/**
 * description is captured apart from product, so the text shown need not come from product. Only
 * the auto-translated flag is read from product.
 */
internal class DescriptionItem(
    @JvmField val description: String?,
    @JvmField val product: ProductPageModel
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        p1: LazyItemScope,
        p2: Composer,
        p3: Int
    ) {
        // Skipped only while the composer is skipping and p3 has flag 16 set with flag 1 clear.
        if ((p3 and 17) == 16 && p2.skipping) {
            p2.skipToGroupEnd()
        }
        else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -900669106,
                    p3,
                    -1,
                    "com.dorlaren.customer.ui.product.ProductContent.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProductScreen.kt:280)"
                )
            }
            DescriptionRow(
                text = description,
                autoTranslated = product.descriptionAutoTranslated,
                `$composer` = p2,
                `$changed` = 0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
