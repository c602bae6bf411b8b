package com.dorlaren.customer.ui.product

class ContentTypeAt(@JvmField val contentType: Function1<Any?, Any?>, @JvmField val items: List<*>) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        // The content type comes from the item at index; an out-of-range index throws.
        return contentType(items.get(index))
    }
}
