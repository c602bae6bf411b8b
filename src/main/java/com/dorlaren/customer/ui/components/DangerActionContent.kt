package com.dorlaren.customer.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.customer.R

/** Bold text plus an optional small progress indicator in the current content color. */
@Composable
internal fun RowScope.DangerActionContent(
    loading: Boolean,
    text: String,
) {
    if (loading) {
        // stringResource must be read here, in composable scope, because the semantics lambda
        // is not composable.
        val loadingLabel = stringResource(R.string.customer_loading)
        // Tinted with LocalContentColor so the spinner matches whatever content color the
        // enclosing button supplies.
        CircularProgressIndicator(
            modifier =
                Modifier
                    .padding(end = DorlarenSpacing.sm)
                    .size(DorlarenSize.iconSmall)
                    .semantics { contentDescription = loadingLabel },
            color = LocalContentColor.current,
        )
    }
    // The text is always shown, even while loading; the spinner only precedes it.
    Text(text = text, fontWeight = FontWeight.Bold)
}
