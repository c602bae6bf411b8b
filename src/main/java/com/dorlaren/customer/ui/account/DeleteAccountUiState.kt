package com.dorlaren.customer.ui.account

import androidx.annotation.StringRes

/**
 * After a failure, exactly one of errorMessage and errorRes is non-null.
 */
data class DeleteAccountUiState(
    val busy: Boolean = false,
    /** Server message for the failure, or null; then [errorRes] holds the fallback. */
    val errorMessage: String? = null,
    @StringRes val errorRes: Int? = null,
    val deleted: Boolean = false,
)
