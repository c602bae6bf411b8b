package com.dorlaren.customer.ui.town

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.dorlaren.core.ui.TownSectionHeading
import com.dorlaren.customer.ui.effects.dorlarenPress

@Composable
internal fun LazyItemScope.TownPickerSectionHeader(
    row: TownRow,
    revealedGroupId: MutableState<String?>,
    overrides: MutableState<Map<String, Boolean>>,
) {
    // Only Governorate rows may use this header. Any other TownRow throws ClassCastException
    // here.
    val governorate = row as TownRow.Governorate
    // Keyed on the row so the captured open flag and group id stay current.
    val onHeaderClick = remember(revealedGroupId, row) {
        {
            // Toggling a group also drops it as the revealed one
            if (revealedGroupId.value == governorate.group.governorateId) revealedGroupId.value = null
            // Writes the inverse of the current open flag and replaces any earlier entry for
            // this id. For example, open true stores false.
            overrides.value = overrides.value + (governorate.group.governorateId.orEmpty() to !governorate.open)
            Unit
        }
    }
    TownSectionHeading(
        name = governorate.group.governorateName.orEmpty(),
        count = governorate.group.towns.size,
        expanded = governorate.open,
        onToggle = onHeaderClick,
        pressModifier = Modifier
            .dorlarenPress()
    )
}
