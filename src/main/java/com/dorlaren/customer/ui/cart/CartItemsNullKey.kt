/*
 * Holds a lambda that ignores its argument and always returns null.
 */
package com.dorlaren.customer.ui.cart

private val CartItemsNullKey = { _: Any? -> null }
