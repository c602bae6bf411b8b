package com.dorlaren.core.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight

import com.dorlaren.core.R
import com.dorlaren.core.geo.TownEntry
import com.dorlaren.core.geo.TownGroup
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing

/**
 * A governorate section heading as a toggleable row: an expand/collapse chevron and the
 * governorate name with its town count. Tapping the row calls [onToggle]. The row is marked as a
 * heading and its state is exposed to accessibility services as "Expanded"/"Collapsed".
 */
@Composable
public fun TownSectionHeading(
    name: String,
    count: Int,
    expanded: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
    /**
     * Extra modifier applied to the heading row, ahead of its toggle.
     */
    pressModifier: Modifier = Modifier,
) {
    val title = stringResource(R.string.core_town_picker_governorate_with_count, name, formatCount(count))
    // State word ("Expanded"/"Collapsed") announced by accessibility services.
    val stateDescription = if (expanded) {
        stringResource(R.string.core_common_expanded)
    } else {
        stringResource(R.string.core_common_collapsed)
    }
    // Modifier order matters: background comes before padding so the fill covers it, and padding
    // comes last so the tappable area includes the vertical padding.
    Row(
        modifier = modifier
            .fillMaxWidth()
            // Opaque surface fill behind the heading.
            .background(MaterialTheme.colorScheme.surface)
            .then(pressModifier)
            .toggleable(value = expanded, role = Role.Button, onValueChange = { onToggle() })
            .semantics(mergeDescendants = true) {
                heading()
                // The explicit "this." is needed because an unqualified name resolves to the local
                // val, which can't be assigned.
                this.stateDescription = stateDescription
            }
            .padding(vertical = DorlarenSpacing.sm),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
    ) {
        // No description of its own: the merged row already announces the title and the expanded
        // state.
        Icon(
            // Chevron points up while expanded and down while collapsed.
            imageVector = if (expanded) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore,
            contentDescription = null,
            modifier = Modifier.size(DorlarenSize.iconSmall),
            tint = MaterialTheme.colorScheme.onSurface,
        )
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

/**
 * One governorate's slice of the picker's town list. A headingless [group] just emits its towns.
 * Otherwise a sticky [TownSectionHeading] is emitted for the governorate, followed by its towns
 * (each rendered by [rowContent]) only while [expanded] is true.
 */
@OptIn(ExperimentalFoundationApi::class)
public fun LazyListScope.governorateSection(
    group: TownGroup,
    expanded: Boolean,
    onToggle: () -> Unit,
    /** Stable identity for a town row, used as the lazy item key. */
    rowKey: (TownEntry) -> Any,
    /** Extra modifier passed to the section heading row. */
    headingPressModifier: Modifier = Modifier,
    rowContent: @Composable (TownEntry) -> Unit,
) {
    // A headingless group always shows its towns; expanded and onToggle are ignored for it.
    if (group.headingless) {
        items(group.towns, key = rowKey) { town -> rowContent(town) }
        // Return early so no heading is emitted for this group.
        return
    }

    // Lazy list keys must be unique across the whole list, so each governorate's heading gets its
    // own key; governorateId 7 gives "governorate-7". Two groups with the same governorateId would
    // clash.
    stickyHeader(key = "governorate-${group.governorateId}") {
        TownSectionHeading(
            name = group.governorateName.orEmpty(),
            count = group.towns.size,
            expanded = expanded,
            onToggle = onToggle,
            pressModifier = headingPressModifier,
        )
    }
    // While collapsed the towns are left out of the lazy list entirely rather than hidden.
    if (expanded) {
        items(group.towns, key = rowKey) { town -> rowContent(town) }
    }
}

/**
 * The picker's search field: a full-width, single-line outlined text field whose trailing icon
 * clears the query while it isn't empty.
 */
@Composable
public fun TownSearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    labelRes: Int,
    placeholderRes: Int,
    clearContentDescriptionRes: Int,
    modifier: Modifier = Modifier,
    /** Extra modifier for the trailing clear button. */
    clearModifier: Modifier = Modifier,
) {
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text(stringResource(labelRes)) },
        placeholder = { Text(stringResource(placeholderRes)) },
        singleLine = true,
        trailingIcon = {
            if (query.isNotEmpty()) {
                IconButton(
                    onClick = { onQueryChange("") },
                    modifier = Modifier.size(DorlarenSize.touch).then(clearModifier),
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Close,
                        contentDescription = stringResource(clearContentDescriptionRes),
                    )
                }
            }
        },
    )
}
