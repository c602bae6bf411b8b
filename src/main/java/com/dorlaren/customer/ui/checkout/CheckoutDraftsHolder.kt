package com.dorlaren.customer.ui.checkout

import androidx.lifecycle.ViewModel
import com.dorlaren.customer.data.CheckoutDrafts
import com.dorlaren.customer.data.RegistrationHelpRelay

/**
 * Owns the in-memory checkout state ([CheckoutDrafts]) plus the registration-help relay,
 * kept across configuration changes.
 */
class CheckoutDraftsHolder : ViewModel() {
    /**
     * Created once per holder, so every screen using this holder shares the same drafts.
     */
    val drafts = CheckoutDrafts()

    internal val registrationHelp = RegistrationHelpRelay()
}
