package com.dorlaren.customer.ui.browse

/**
 * Callbacks for the browse and detail screens. The cart and order callbacks default to no-ops.
 */
class BrowseActions(
    val onOpenTarget: (CustomerTarget) -> Unit,
    val onOpenCategory: (String) -> Unit,
    val onOpenCategories: () -> Unit,
    val onOpenSearch: () -> Unit,
    val onOpenDiscountedSearch: () -> Unit,
    val onChangeTown: () -> Unit,
    val onOpenCart: (String) -> Unit = {},
    val onOpenOrder: (String) -> Unit = {},
) {
    /** Returns a new action set that uses [onOpenTarget] in place of the current target handler. */
    fun withTargetHandler(onOpenTarget: (CustomerTarget) -> Unit): BrowseActions = BrowseActions(
        onOpenTarget,
        onOpenCategory,
        onOpenCategories,
        onOpenSearch,
        onOpenDiscountedSearch,
        onChangeTown,
        onOpenCart,
        onOpenOrder,
    )
}
