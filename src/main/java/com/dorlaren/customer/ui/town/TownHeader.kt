/*
 * Renders the current town as a compact text button that hands taps to the caller through
 * onOpenTown. Accessibility text is built once from two string resources and set on the button, so
 * a screen reader gets one combined label while the inner icons stay silent.
 */
package com.dorlaren.customer.ui.town

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.customer.R
import com.dorlaren.customer.ui.effects.dorlarenPress

// Town name with a location icon and a drop-down chevron; the name is capped in width
// and ellipsized on a single line.
@Composable
fun TownHeader(townName: String, onOpenTown: () -> Unit) {
    // The town caption and the town name are passed as the two format arguments of
    // customer_labeled_value, so that resource decides their order and wording.
    val label = stringResource(
        R.string.customer_labeled_value,
        stringResource(R.string.customer_top_bar_town),
        townName,
    )
    // heightIn keeps the button at least the touch-target height even when the name is short.
    TextButton(
        onClick = onOpenTown,
        modifier = Modifier
            .heightIn(min = DorlarenSize.touch)
            .semantics { contentDescription = label }
            .dorlarenPress(),
        contentPadding = PaddingValues(horizontal = DorlarenSpacing.xs),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Both icons use a null contentDescription because the button's semantics label
            // already names the town, so a screen reader does not announce extra words.
            Icon(
                Icons.Outlined.LocationOn,
                contentDescription = null,
                modifier = Modifier.size(DorlarenSize.iconSmall),
            )
            // Capping the width keeps the trailing chevron in the row even for a long name.
            Text(
                townName,
                modifier = Modifier.widthIn(max = TownNameMaxWidth),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.labelLarge,
            )
            Icon(
                Icons.Filled.ArrowDropDown,
                contentDescription = null,
                modifier = Modifier.size(DorlarenSize.iconSmall),
            )
        }
    }
}

/**
 * Applies only to the name text; the two icons and the padding add their own width on top.
 */
private val TownNameMaxWidth = 72.dp
