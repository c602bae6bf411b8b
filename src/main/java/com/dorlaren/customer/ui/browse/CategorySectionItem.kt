package com.dorlaren.customer.ui.browse

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dorlaren.customer.data.SectorModel
import com.dorlaren.customer.ui.components.SectionTitle

/** A sector's name shown as a section title in the categories list. */
@Composable
internal fun SectorHeading(sector: SectorModel, modifier: Modifier = Modifier) {
    // Shows the sector name as given, with no fallback when it is empty.
    SectionTitle(sector.name, modifier)
}
