/*
 * Binds the shared email-code flow to one EmailAction: requesting and confirming a code both go
 * through the repository with that action.
 */
package com.dorlaren.customer.ui.account

import com.dorlaren.core.auth.EmailCodeLoginViewModel
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.EmailAction
import com.dorlaren.customer.data.apiErrorFallbackRes

class AccountEmailViewModel(
    repository: CustomerRepository,
    action: EmailAction,
) : EmailCodeLoginViewModel(
    requestCode = { email -> repository.requestEmailCode(action, email) },
    verifyCode = { email, code, requestId, _ ->
        repository.confirmEmail(action, email, code, requestId)
    },
    emailRequiredRes = R.string.customer_login_error_email_required,
    codeRequiredRes = R.string.customer_link_email_verify_error,
    fallbackRes = ::apiErrorFallbackRes,
    validateEmail = { email ->
        if ('@' in email) null else R.string.customer_login_error_email_required
    },
    validateCode = { code ->
        if (code.length == EMAIL_CODE_LENGTH) null else R.string.customer_link_email_verify_error
    },
)
