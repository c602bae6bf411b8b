package com.dorlaren.customer.ui.auth

import com.dorlaren.core.auth.EmailCodeLoginViewModel
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.apiErrorFallbackRes

/** The customer's email-code login screen. */
class LoginViewModel(
    repository: CustomerRepository,
) : EmailCodeLoginViewModel(
    requestCode = { email -> repository.requestOtp(email) },
    verifyCode = { email, code, requestId, termsAccepted -> repository.verifyOtp(email, code, requestId, termsAccepted) },
    emailRequiredRes = R.string.customer_login_error_email_required,
    codeRequiredRes = R.string.customer_login_error_code_required,
    fallbackRes = ::apiErrorFallbackRes,
)
