package com.dorlaren.customer.ui.account

import androidx.annotation.StringRes

/** The name field's edit state. */
internal data class NameEditState(
    val editing: Boolean = false,
    val busy: Boolean = false,
    /** A backend message to show verbatim, or null. */
    val errorMessage: String? = null,
    /** A string resource to show instead, or null. */
    @param:StringRes val errorRes: Int? = null,
    val saved: Boolean = false,
)
