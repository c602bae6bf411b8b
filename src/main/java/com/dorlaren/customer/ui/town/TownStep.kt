package com.dorlaren.customer.ui.town

/** Steps of the town flow. */
private enum class TownStep {
    /**
     * These steps are private to this file, so only code here can name them.
     */
    Picker,
    OutOfCoverage,
    Language,
}
