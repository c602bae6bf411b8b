/*
 * Renders a stored action label in bold with a stored content color, through a composable member
 * extension on RowScope.
 */
package com.dorlaren.customer.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/** Bold label text for the notice's action button. */
private class AlertNoticeActionLabel(
    private val actionLabel: String,
    private val content: Color,
) {
    /**
     * As a member extension, this is callable only where both a class instance and a RowScope are
     * receivers, such as with(label) inside a Row's content.
     */
    @Composable
    fun RowScope.AlertNoticeActionLabel() {
        Text(
            text = actionLabel,
            color = content,
            fontWeight = FontWeight.Bold,
        )
    }
}
