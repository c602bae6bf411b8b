package com.dorlaren.customer.ui.components

/** Visual style of a choice. */
enum class ChoiceStyle { Plain, Box, Tile }
