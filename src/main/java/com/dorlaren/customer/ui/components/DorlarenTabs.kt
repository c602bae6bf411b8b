/*
 * Draws a row of equal-width, selectable tabs with an underline under the chosen one and a thin
 * divider below the whole row. The caller owns the selection: DorlarenTabs only reads
 * selectedIndex and reports clicks through onSelect. Each tab's label can be followed by an
 * optional formatted count. Per-tab interaction sources can be passed in so the press effect and
 * the click handling share one source.
 */
package com.dorlaren.customer.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.theme.dorlarenTabInk
import com.dorlaren.core.theme.dorlarenTabLine
import com.dorlaren.core.ui.formatCount
import com.dorlaren.customer.R
import com.dorlaren.customer.ui.effects.dorlarenPress

/**
 * A tab is selected only when its list index equals selectedIndex, so an index outside 0 until
 * tabs.size leaves every tab unselected. With three tabs and selectedIndex 1, only the middle tab
 * is bold and underlined. Clicking calls onSelect with that tab's index, and the highlight moves
 * only once the caller passes the new index back.
 */
@Composable
fun DorlarenTabs(
    tabs: List<DorlarenTabItem>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    interactionSources: List<MutableInteractionSource> = emptyList(),
) {
    val colors = MaterialTheme.dorlarenColors
    Column(modifier = modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
            // Each tab gets weight 1f, so the row width is split evenly. Three tabs each take a
            // third, whatever their label lengths.
            tabs.forEachIndexed { i, tab ->
                val selected = i == selectedIndex
                // A caller-supplied source at index i wins; otherwise a local one is remembered.
                // The same source feeds dorlarenPress and selectable, so the press effect follows
                // this tab's clicks, and indication is null so only dorlarenPress draws feedback.
                val tabInteractionSource = interactionSources.getOrNull(i) ?: remember { MutableInteractionSource() }
                // The box is at least the touch size tall. It merges its children's semantics, so
                // the label and count are read as one Tab node. Its content is centred while the
                // underline is pinned to the bottom edge.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = DorlarenSize.touch)
                        .dorlarenPress(radius = DorlarenRadius.small, interactionSource = tabInteractionSource)
                        .selectable(
                            selected = selected,
                            onClick = { onSelect(i) },
                            interactionSource = tabInteractionSource,
                            indication = null,
                            role = Role.Tab,
                        )
                        .semantics(mergeDescendants = true) { }
                        .padding(horizontal = DorlarenSpacing.sm),
                    contentAlignment = Alignment.Center
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs)
                    ) {
                        // The selected label uses the tab ink colour and bold weight. Others use
                        // the secondary text colour at medium weight. Labels are kept to one line.
                        Text(
                            tab.label,
                            color = if (selected) MaterialTheme.dorlarenTabInk else colors.textSecondary,
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        // Only a null count is skipped, so a count of zero is still shown. The
                        // number goes through formatCount before filling the string resource.
                        tab.count?.let {
                            Text(
                                stringResource(R.string.customer_common_count, formatCount(it)),
                                color = colors.textMuted,
                                maxLines = 1,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                    // The underline is drawn for every tab, transparent on unselected ones, so
                    // selection changes only its colour.
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .height(DorlarenSize.tabLine)
                            .background(if (selected) MaterialTheme.dorlarenTabLine else Color.Transparent)
                    )
                }
            }
        }
        // The border-height divider spans the full width below all tabs.
        Box(modifier = Modifier.fillMaxWidth().height(DorlarenSize.border).background(colors.border))
    }
}
