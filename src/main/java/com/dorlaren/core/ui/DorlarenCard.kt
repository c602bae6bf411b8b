/*
 * Wraps a Material 3 Card in the app's look: large rounded corners, the theme surface color, a
 * thin themed border, and elevation taken from the spacing token named none. Callers pass only a
 * modifier and content. All styling comes from theme tokens, so changing those tokens restyles
 * every card built here.
 */
package com.dorlaren.core.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors

@Composable
fun DorlarenCard(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The outline comes from the border stroke rather than from a shadow.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(DorlarenRadius.large),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.dorlarenColors.surface,
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = DorlarenSpacing.none,
        ),
        border = BorderStroke(
            DorlarenSize.border,
            MaterialTheme.dorlarenColors.border,
        ),
    ) {
        // The content is a plain composable lambda, so this Column stacks several children from
        // top to bottom, aligned to the start edge.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            content()
        }
    }
}
