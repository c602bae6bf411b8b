package com.dorlaren.customer.ui.browse

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorlaren.customer.data.SectorModel
import com.dorlaren.customer.ui.components.SectionTitle

/** A sector's name shown as a section title in the categories list. */
private class CategorySectionItem(private val sector: SectorModel) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Shows the sector name as given, with no fallback when it is empty.
        SectionTitle(title = sector.name)
    }
}
