package com.dorlaren.customer.ui.browse

/** Which list the category view shows — products or stores in this category. */
enum class CategoryTab {
    /**
     * Only Products enables the products-only filters in the header.
     */
    Products,
    Stores
}
