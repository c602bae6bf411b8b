package com.dorlaren.customer.ui.product

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.dorlaren.customer.data.ProductStoreModel
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.browse.CustomerTarget

internal class StoreItem(
    @JvmField val store: ProductStoreModel,
    @JvmField val actions: BrowseActions
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        if ((p3 and 17) == 16 && p2.skipping) {
            p2.skipToGroupEnd()
        }
        else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -799695467,
                    p3,
                    -1,
                    "com.dorlaren.customer.ui.product.ProductContent.<anonymous>.<anonymous>.<anonymous> (ProductScreen.kt:307)"
                )
            }
            // Click handler is cached and only rebuilt when actions or store change
            p2.startReplaceGroup(434589597)
            // Uses "or", not "||", so both changed() calls always run. Each one records its
            // argument for the next comparison, and short-circuiting would skip the store check.
            val changed = p2.changed(actions) or p2.changed(store)
            var onOpenStore = p2.rememberedValue()
            if (changed || onOpenStore === Composer.Empty) {
                // Opens the target for store.id as captured when the lambda was last rebuilt. The
                // rebuild check above keeps it in step with the current actions and store.
                onOpenStore = { actions.onOpenTarget(CustomerTarget.Store(store.id)) }
                p2.updateRememberedValue(onOpenStore)
            }
            p2.endReplaceGroup()
            StoreLine(
                store = store,
                onOpenStore = onOpenStore as () -> Unit,
                `$composer` = p2,
                `$changed` = 0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
