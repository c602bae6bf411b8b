package com.dorlaren.customer.ui.checkout

/** UI state of the verification step. */
data class VerifyUiState(
    val busy: Boolean = false,
    /** Errors of the code and terms fields, kept separate from [message]. */
    val codeError: UiText? = null,
    val termsError: UiText? = null,
    /** Page-level notice, separate from the field errors. */
    val message: UiText? = null,
    val resent: Boolean = false,
    val resendAvailableAt: Long? = null,
)
