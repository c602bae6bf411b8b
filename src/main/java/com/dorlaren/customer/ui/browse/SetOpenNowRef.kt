package com.dorlaren.customer.ui.browse

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Each call forwards the boolean to setOpenNow on the view model it was built with.
 */
private class SetOpenNowRef(receiver: CategoryViewModel) : FunctionReferenceImpl(1, receiver, CategoryViewModel::class.java, "setOpenNow", "setOpenNow(Z)V", 0), Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        (this.receiver as CategoryViewModel).setOpenNow(enabled)
    }
}
