/*
 * Turns a per-element key function into a lookup by list index.
 */
package com.dorlaren.customer.ui.cart

/**
 * The index must lie within items; the key may not be null.
 */
private fun <T> cartItemsKey(key: (T) -> Any, items: List<T>) = { index: Int -> key(items[index]) }
