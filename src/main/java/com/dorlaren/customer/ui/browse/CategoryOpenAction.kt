/*
 * Callable that passes the captured category's id to the open callback when invoked.
 */
package com.dorlaren.customer.ui.browse

import com.dorlaren.customer.data.CategoryTileModel

private class CategoryOpenAction(
    private val onOpenCategory: (String) -> Unit,
    private val category: CategoryTileModel,
) : () -> Unit {
    override fun invoke() {
        onOpenCategory(category.id)
    }
}
