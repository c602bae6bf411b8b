package com.dorlaren.customer.ui.checkout

/** State for the registration-help form. */
data class RegistrationHelpUiState(
    val busy: Boolean = false,
    /** Rendered service failure. */
    val message: UiText? = null,
    /** Inline field errors. */
    val nameError: UiText? = null,
    val phoneError: UiText? = null,
)
