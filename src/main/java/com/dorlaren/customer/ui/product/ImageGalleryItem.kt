package com.dorlaren.customer.ui.product

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.dorlaren.customer.data.ProductPageModel
import com.dorlaren.customer.ui.components.ImageGallery

internal class ImageGalleryItem(
    @JvmField val product: ProductPageModel,
    @JvmField val pagerState: PagerState?,
    @JvmField val viewerStart: MutableState<Int>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        // The body is left out only when flag 16 of p3 is set, flag 1 is clear and the composer
        // reports skipping. Otherwise the gallery is composed again.
        if ((p3 and 17) == 16 && p2.skipping) {
            p2.skipToGroupEnd()
        }
        else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -873203666,
                    p3,
                    -1,
                    "com.dorlaren.customer.ui.product.ProductContent.<anonymous>.<anonymous>.<anonymous> (ProductScreen.kt:273)"
                )
            }
            val images = product.images
            val showViewerDots = !product.imagesAreStandIn
            // Click handler is cached and only rebuilt when the viewer state changes
            p2.startReplaceGroup(434534905)
            val changed = p2.changed(viewerStart)
            var onImageClick = p2.rememberedValue()
            // Composer.Empty means nothing is stored yet. The lambda is built then, and rebuilt
            // only when viewerStart is a different state object.
            if (changed || onImageClick === Composer.Empty) {
                // Writes the tapped image index into viewerStart, so anything reading that state
                // recomposes.
                onImageClick = { index: Int -> viewerStart.value = index }
                p2.updateRememberedValue(onImageClick)
            }
            p2.endReplaceGroup()
            ImageGallery(
                urls = images,
                pagerState = pagerState,
                showViewerDots = showViewerDots,
                onImageClick = onImageClick as (Int) -> Unit,
                modifier = null,
                `$composer` = p2,
                `$changed` = 0,
                `$default` = 16
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
