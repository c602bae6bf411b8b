/*
 * Draws a single-line search input as a rounded row: a leading search icon, a text field whose
 * text is always the caller's value, and a clear button shown only while that text is non-empty.
 * The only internal state is a focus flag, which the field's focus events set and which the row's
 * glow and border colour read. The keyboard's search action calls onSearch. The clear button calls
 * onClear, so the caller must set value to empty for the text to clear.
 */
package com.dorlaren.customer.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction

import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.customer.R
import com.dorlaren.customer.ui.effects.dorlarenGlow
import com.dorlaren.customer.ui.effects.dorlarenPress

/**
 * Search box with a placeholder, a search IME action and a clear button.
 */
@Composable
fun DorlarenSearchField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    onSearch: () -> Unit = {},
    onClear: () -> Unit = {},
) {
    val dorlaren = MaterialTheme.dorlarenColors
    // The placeholder serves twice: as the visible hint while value is empty, and as the field's
    // accessibility description even after text is typed.
    val placeholder = stringResource(R.string.customer_search_field_placeholder)
    val clearLabel = stringResource(R.string.customer_search_field_clear)
    // One shape is shared by clip, background and border so that the fill and the outline follow
    // the same corners.
    val shape = RoundedCornerShape(DorlarenRadius.extraLarge)
    // Starts false and changes only through onFocusChanged below; each change recomposes the row
    // with a different border colour and glow flag.
    var focused by remember { mutableStateOf(false) }
    // The caller's modifier comes first in the chain, so the fixed width, height and styling here
    // are applied after it.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .fillMaxWidth()
            .dorlarenGlow(focused, DorlarenRadius.extraLarge)
            .heightIn(min = DorlarenSize.buttonLarge)
            .clip(shape)
            .background(dorlaren.surface)
            .border(
                DorlarenSize.borderOutline,
                if (focused) dorlaren.brandLine else dorlaren.borderInteractive,
                shape,
            )
            .padding(start = DorlarenSpacing.md, end = DorlarenSpacing.sm),
    ) {
        // A null description keeps screen readers silent on this decorative icon, since the field
        // carries its own description.
        Icon(
            Icons.Outlined.Search,
            contentDescription = null,
            tint = dorlaren.textMuted,
            modifier = Modifier.size(DorlarenSize.icon),
        )
        Spacer(Modifier.width(DorlarenSpacing.sm))

        // weight(1f) gives the field all width left over, so it widens when the clear button
        // disappears; the focus test also accepts hasFocus, so focus held by a child counts.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = true,
            textStyle = MaterialTheme.typography.bodyLarge.copy(color = dorlaren.textPrimary),
            cursorBrush = SolidColor(dorlaren.textPrimary),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onSearch() }),
            modifier = Modifier
                .weight(1f)
                .heightIn(min = DorlarenSize.touch)
                .semantics { contentDescription = placeholder }
                .onFocusChanged { state -> focused = state.isFocused || state.hasFocus },
            decorationBox = { inner ->
                if (value.isEmpty()) {
                    // The placeholder is drawn before inner(), so the cursor stays on top of it.
                    // One typed character makes value non-empty and removes the placeholder.
                    Text(
                        placeholder,
                        color = dorlaren.textMuted,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
                inner()
            },
        )

        // For example, "" hides the button and "a" shows it; once the caller resets value to "",
        // the next recomposition removes the button again.
        if (value.isNotEmpty()) {
            IconButton(
                onClick = onClear,
                modifier = Modifier
                    .size(DorlarenSize.touch)
                    .dorlarenPress(
                        radius = DorlarenRadius.pill,
                    ),
            ) {
                // Unlike the search icon, this icon carries clearLabel, so the button is
                // announced.
                Icon(
                    Icons.Outlined.Close,
                    contentDescription = clearLabel,
                    tint = dorlaren.textMuted,
                )
            }
        }
    }
}
