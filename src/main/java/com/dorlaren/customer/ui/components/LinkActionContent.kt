/*
 * Builds a link-style button body inside a Row. When loading is true, a small progress spinner
 * comes first, and it carries the loading string as its accessibility description. The label text
 * always follows, semibold and in the theme's brand text color.
 */
package com.dorlaren.customer.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.customer.R

/** Brand-colored semibold label plus an optional progress indicator. */
@Composable
internal fun RowScope.LinkActionContent(
    loading: Boolean,
    text: String,
) {
    // Only the spinner depends on loading, so the label stays visible in both states and shifts
    // right by the icon size plus spacing while loading.
    if (loading) {
        // Read in composable scope because the semantics lambda cannot call stringResource.
        val loadingLabel = stringResource(R.string.customer_loading)
        // With no color passed, the spinner uses the Material 3 default indicator color. Padding
        // is applied before size, so the gap sits outside the iconSmall box rather than shrinking
        // the spinner.
        CircularProgressIndicator(
            modifier =
                Modifier
                    .padding(end = DorlarenSpacing.sm)
                    .size(DorlarenSize.iconSmall)
                    .semantics { contentDescription = loadingLabel },
        )
    }
    Text(
        text = text,
        color = MaterialTheme.dorlarenColors.textBrand,
        fontWeight = FontWeight.SemiBold,
    )
}
