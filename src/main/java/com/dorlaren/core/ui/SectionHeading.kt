/*
 * Renders one heading line that fills its container's width, taking size and spacing from the
 * theme's titleMedium style and its color from onBackground.
 */
package com.dorlaren.core.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

/** Full-width semi-bold section heading; color adapts to the theme. */
@Composable
fun SectionHeading(text: String, modifier: Modifier = Modifier) {
    // The explicit fontWeight overrides any weight the titleMedium style carries, so the heading
    // stays semi-bold under every theme.
    Text(
        text = text,
        modifier = modifier.fillMaxWidth(),
        style = MaterialTheme.typography.titleMedium,
        color = MaterialTheme.colorScheme.onBackground,
        fontWeight = FontWeight.SemiBold,
    )
}
