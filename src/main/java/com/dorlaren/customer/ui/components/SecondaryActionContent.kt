/*
 * Builds a secondary button body inside a Row: an optional leading icon, then semibold text in the
 * surrounding content color. The icon uses the same small size and end spacing as the progress
 * spinners in the other action contents.
 */
package com.dorlaren.customer.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing

/** Optional leading icon plus semibold text. */
@Composable
internal fun RowScope.SecondaryActionContent(
    leadingIcon: ImageVector?,
    text: String,
) {
    // A null icon emits nothing, so the text starts flush with no leftover spacing.
    leadingIcon?.let {
        // A null contentDescription makes accessibility services skip the icon and announce only
        // the text.
        Icon(
            imageVector = it,
            contentDescription = null,
            modifier = Modifier.padding(end = DorlarenSpacing.sm).size(DorlarenSize.iconSmall),
        )
    }
    Text(text = text, fontWeight = FontWeight.SemiBold)
}
