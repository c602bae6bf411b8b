package com.dorlaren.customer.ui.browse

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Takes no arguments, and each call runs clearFilters on the view model it was built with.
 */
private class ClearFiltersRef(receiver: CategoryViewModel) : FunctionReferenceImpl(0, receiver, CategoryViewModel::class.java, "clearFilters", "clearFilters()V", 0), Function0<Unit> {
    override fun invoke() {
        (this.receiver as CategoryViewModel).clearFilters()
    }
}
