package com.dorlaren.customer.ui.town

/** Steps of the town flow. */
internal enum class TownStep {
    /**
     * The town flow (TownScreens.kt) moves between these steps.
     */
    Picker,
    OutOfCoverage,
    Language,
}
