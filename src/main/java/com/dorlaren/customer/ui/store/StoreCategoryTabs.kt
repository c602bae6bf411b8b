package com.dorlaren.customer.ui.store

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.theme.dorlarenTabInk
import com.dorlaren.core.theme.dorlarenTabLine
import com.dorlaren.customer.R
import com.dorlaren.customer.ui.effects.dorlarenPress

internal const val FIRST_GROUP = 0
internal const val MIN_CATEGORY_TABS = 2

/** Prefix shared by the LazyList keys of a group's items. */
internal fun groupKeyPrefix(groupId: String): String = "group-$groupId-"

/** LazyList key of a group's heading item. */
internal fun groupHeadingKey(groupId: String): String = "${groupKeyPrefix(groupId)}heading"

/**
 * Maps a lazy-list item index onto the flat category strip, walking back to the nearest
 * preceding item that has a tab index. Falls back to 0.
 */
internal fun categoryIndexOf(tabIndexesByItem: List<Int>, firstVisibleIndex: Int): Int {
    // For an empty list lastIndex is -1, and coerceIn(0, -1) would throw because min exceeds max.
    // Clamping to 0 keeps the range valid, so getOrNull returns null and the result falls back to
    // 0.
    val lastIndex = tabIndexesByItem.lastIndex.coerceAtLeast(0)
    // An index past the end clamps to the last item and a negative one to item 0. For example, [0,
    // 0, 1] with index 7 gives 1.
    return (firstVisibleIndex.coerceIn(0, lastIndex) downTo 0)
        .firstNotNullOfOrNull { tabIndexesByItem.getOrNull(it) }
        ?: 0
}

/**
 * Horizontal strip of label-only category tabs with an underline on the active one.
 * [state] is scrolled so that the tab at [currentIndex] stays in view.
 */
@Composable
fun StoreCategoryTabs(
    labels: List<String>,
    currentIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
) {
    val colors = MaterialTheme.dorlarenColors
    val navLabel = stringResource(R.string.customer_store_category_nav_label)

    // Restarts only when currentIndex changes, cancelling any scroll still running. A change to
    // labels alone does not scroll again.
    LaunchedEffect(currentIndex) {
        // Out-of-range indexes are skipped, such as -1 or an index left over after labels shrank,
        // so the strip stays where it is.
        if (currentIndex in labels.indices) state.animateScrollToItem(currentIndex)
    }

    Column(
        modifier = modifier.fillMaxWidth().background(colors.bg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Tabs align to the bottom so their underlines sit on the divider below the strip.
        LazyRow(
            modifier = Modifier.fillMaxWidth().semantics { contentDescription = navLabel },
            state = state,
            horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
            verticalAlignment = Alignment.Bottom,
        ) {
            itemsIndexed(labels) { index, label ->
                val isSelected = index == currentIndex
                CategoryTab(label = label, selected = isSelected, onClick = { onSelect(index) })
            }
        }
        // Full-width hairline divider under the strip.
        Box(modifier = Modifier.fillMaxWidth().height(DorlarenSize.border).background(colors.border))
    }
}

/** One tab: bold with an underline when selected, medium weight in the secondary color otherwise. */
@Composable
private fun CategoryTab(label: String, selected: Boolean, onClick: () -> Unit) {
    val colors = MaterialTheme.dorlarenColors
    Column(
        modifier = Modifier
            .heightIn(min = DorlarenSize.touch)
            .dorlarenPress(radius = DorlarenRadius.small)
            .selectable(selected = selected, role = Role.Tab, onClick = onClick)
            .padding(horizontal = DorlarenSpacing.xs),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodySmall,
            color = if (selected) MaterialTheme.dorlarenTabInk else colors.textSecondary,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            maxLines = 1,
        )
        // Unselected tabs draw a transparent line of the same height, so every label sits at the
        // same baseline above the divider.
        Box(
            modifier = Modifier.fillMaxWidth().height(DorlarenSize.tabLine)
                .background(if (selected) MaterialTheme.dorlarenTabLine else Color.Transparent),
        )
    }
}
