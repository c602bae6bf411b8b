package com.dorlaren.customer.ui.components

/** Visual style of a choice: the looks of a [ChoiceLine]. */
enum class ChoiceStyle {
    /** Transparent background, no border. */
    Plain,

    /** Surface background with a thin border. */
    Box,

    /** Brand-soft background and brand border when selected. */
    Tile,
}
