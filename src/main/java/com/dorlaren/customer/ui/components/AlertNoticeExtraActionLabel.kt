/*
 * Holds the extra action's label string and content color and draws them as bold Text from inside
 * a Row.
 */
package com.dorlaren.customer.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/** Bold label text for the notice's extra action button. */
private class AlertNoticeExtraActionLabel(
    private val extraActionLabel: String,
    private val content: Color,
) {
    /**
     * Needs two receivers, this class as dispatch receiver and a RowScope as extension receiver,
     * so it can only be called from inside a Row's content lambda.
     */
    @Composable
    fun RowScope.AlertNoticeExtraActionLabel() {
        Text(
            text = extraActionLabel,
            color = content,
            fontWeight = FontWeight.Bold,
        )
    }
}
