package com.dorlaren.customer.ui.components

/** A tab's label, plus an optional count. */
data class DorlarenTabItem(val label: String, val count: Int? = null)
