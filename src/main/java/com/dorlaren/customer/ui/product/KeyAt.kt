package com.dorlaren.customer.ui.product

class KeyAt(@JvmField val key: Function1<Any?, Any>, @JvmField val items: List<*>) : Function1<Int, Any> {

    override fun invoke(p1: Int): Any {
        // p1 must be within items, otherwise get throws IndexOutOfBoundsException.
        return key(items.get(p1))
    }
}
