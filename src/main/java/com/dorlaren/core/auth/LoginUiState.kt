package com.dorlaren.core.auth

/**
 * Immutable UI state for the login screen.
 */
data class LoginUiState(
    val email: String = "",
    val code: String = "",
    val requestId: String? = null,
    val step: LoginStep = LoginStep.EMAIL,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val errorRes: Int? = null,
    val countdownSeconds: Int = 0,
    val canResend: Boolean = false,
    val termsRequired: Boolean = false,
    val termsAccepted: Boolean = false
)
