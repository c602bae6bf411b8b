package com.dorlaren.customer.ui.browse

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Each call forwards the boolean to setHasDiscount on the view model it was built with.
 */
private class SetHasDiscountRef(receiver: CategoryViewModel) : FunctionReferenceImpl(1, receiver, CategoryViewModel::class.java, "setHasDiscount", "setHasDiscount(Z)V", 0), Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        (this.receiver as CategoryViewModel).setHasDiscount(enabled)
    }
}
