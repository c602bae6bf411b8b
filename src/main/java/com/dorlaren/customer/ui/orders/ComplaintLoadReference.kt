package com.dorlaren.customer.ui.orders

import kotlin.jvm.internal.FunctionAdapter
import kotlin.reflect.KFunction

/** Bound reference to [ComplaintViewModel.load], used as the Retry action. */
private class ComplaintLoadReference(
    private val viewModel: ComplaintViewModel,
) : () -> Unit, FunctionAdapter {
    /**
     * Each read creates a new bound reference to viewModel.load.
     */
    private val function: KFunction<*>
        get() = viewModel::load

    /**
     * Reports that bound load reference as the function this adapter stands for.
     */
    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override operator fun invoke() {
        viewModel.load()
    }
}
