package com.dorlaren.customer.ui.account

import androidx.annotation.StringRes

/** An Account row with a label, an optional trailing status and a click action. */
internal class LinkRow(
    @param:StringRes val label: Int,
    val external: Boolean,
    /** An optional short trailing status. */
    val status: String? = null,
    val onClick: () -> Unit,
)
