/*
 * Turns a per-element content-type function into a lookup by list index.
 */
package com.dorlaren.customer.ui.cart

private fun <T> cartItemsContentType(contentType: (T) -> Any?, items: List<T>) =
    { index: Int -> contentType(items[index]) }
