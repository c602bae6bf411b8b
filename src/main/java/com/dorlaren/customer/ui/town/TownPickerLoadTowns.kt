package com.dorlaren.customer.ui.town

/**
 * Retry action that reloads the town list through the given view model.
 */
private class TownPickerLoadTowns(
    private val viewModel: TownPickerViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.loadTowns()
}
