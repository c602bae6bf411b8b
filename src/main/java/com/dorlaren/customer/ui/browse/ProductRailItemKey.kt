/*
 * Key function that ignores its argument and returns null for every value.
 */
package com.dorlaren.customer.ui.browse

object ProductRailItemKey : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
