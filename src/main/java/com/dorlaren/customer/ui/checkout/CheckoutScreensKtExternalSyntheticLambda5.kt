/*
 * Stores the arguments for checkoutDeliveryForm and calls it on each invoke, so the delivery form
 * can be passed around as a function of a Composer and an int.
 */
package com.dorlaren.customer.ui.checkout

import androidx.compose.runtime.Composer

import com.dorlaren.customer.data.CheckoutDraft
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.ui.browse.BrowseScope

class CheckoutScreensKtExternalSyntheticLambda5(
    private val repository: CustomerRepository,
    private val scope: BrowseScope,
    private val key: String,
    private val draft: CheckoutDraft,
    private val onSelectDelivery: (String) -> Unit,
    private val onSelectAddress: (String) -> Unit,
    private val onBack: () -> Unit,
    private val onNext: () -> Unit,
    private val changed: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * The captured changed goes through as changed, while p0 and p1 fill composer and changed1 on
     * every call.
     */
    public override operator fun invoke(p0: Composer?, p1: Int) {
        checkoutDeliveryForm(  repository=repository, scope=scope, key=key, draft=draft, onSelectDelivery=onSelectDelivery, onSelectAddress=onSelectAddress, onBack=onBack, onNext=onNext
, changed=changed
, composer=p0
, changed1=p1
        )
    }
}
