/*
 * Holds the inputs for checkoutRegistrationHelp: repository, scope, key, draft, relay and five
 * callbacks. It repeats that call each time it is invoked with a Composer and an int.
 */
package com.dorlaren.customer.ui.checkout

import androidx.compose.runtime.Composer

import com.dorlaren.customer.data.CheckoutDraft
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.RegistrationHelpRelay
import com.dorlaren.customer.ui.browse.BrowseScope

class CheckoutScreensKtExternalSyntheticLambda18(
    private val repository: CustomerRepository,
    private val scope: BrowseScope,
    private val key: String,
    private val draft: CheckoutDraft,
    private val relay: RegistrationHelpRelay,
    private val onSearch: (String) -> Unit,
    private val onBack: () -> Unit,
    private val onContinue: () -> Unit,
    private val onRetry: () -> Unit,
    private val onHelp: () -> Unit,
    private val changed: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * The incoming composer becomes composer and the incoming int becomes changed1. The captured
     * changed value passes through unaltered on every call.
     */
    public override operator fun invoke(p0: Composer?, p1: Int) {
        checkoutRegistrationHelp(  repository=repository, scope=scope, key=key, draft=draft, relay=relay, onSearch=onSearch, onBack=onBack, onContinue=onContinue, onRetry=onRetry, onHelp=onHelp
, changed=changed
, composer=p0
, changed1=p1
        )
    }
}
