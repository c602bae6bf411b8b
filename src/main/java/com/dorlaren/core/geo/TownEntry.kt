/*
 * A town record that folds its name and aliases once, at construction, for search, and exposes its
 * governorate's fields for grouping and sorting.
 */
package com.dorlaren.core.geo

data class TownEntry(
    val id: String,
    val name: String,
    val governorate: GovernorateSummary? = null,
    val searchNames: List<String> = emptyList(),
) {
    val foldedName: String = foldForSearch(name)
    val foldedSearchNames: List<String> = searchNames.map(::foldForSearch)

    val governorateId: String? get() = governorate?.id
    val governorateName: String? get() = governorate?.name?.value
    /**
     * Towns without a governorate sort after all others.
     */
    val governorateSortOrder: Int get() = governorate?.sort_order ?: Int.MAX_VALUE
}
