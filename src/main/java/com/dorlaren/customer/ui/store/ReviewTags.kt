/*
 * Renders each tag of a review as a small rounded chip in the brand's soft colour. The chips are
 * placed inside a flow row so they wrap onto new lines.
 */
package com.dorlaren.customer.ui.store

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.dorlaren.core.theme.DorlarenColors
import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.customer.data.ReviewModel

/** A review's tag chips, laid out in a flow row. */
internal class ReviewTags(
    private val review: ReviewModel,
    private val colors: DorlarenColors,
) {

    /**
     * Content is a FlowRowScope extension, so it can only be called from inside a FlowRow's
     * content lambda.
     */
    @Composable
    fun FlowRowScope.Content() {
        // Draws one chip per tag, in list order. An empty tag list renders nothing, and each
        // repeated tag gets its own chip. The background is applied before the padding, so the
        // soft fill covers the padded area.
        review.tags.forEach { tag ->
            Text(
                text = tag,
                style = MaterialTheme.typography.bodySmall,
                color = colors.textBrand,
                modifier = Modifier
                    .background(colors.brandSoft, RoundedCornerShape(DorlarenRadius.extraLarge))
                    .padding(horizontal = DorlarenSpacing.md, vertical = DorlarenSpacing.xs),
            )
        }
    }
}
