package com.dorlaren.customer.ui.product

object NullItemKey : Function1<Any?, Nothing?> {

    /**
     * Returns null for any input; the argument is never read.
     */
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
