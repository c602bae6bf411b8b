/*
 * Captures every argument of checkoutReviewContent so the review content can be run again as a
 * function of a Composer and an int. The model, field errors, flags and texts are stored here,
 * along with the four editable strings and their change callbacks and the navigation and edit
 * callbacks. Each invoke passes all of them back unchanged.
 */
package com.dorlaren.customer.ui.checkout

import androidx.compose.runtime.Composer

import com.dorlaren.customer.data.CheckoutReviewModel

class CheckoutScreensKtExternalSyntheticLambda15(
    private val model: CheckoutReviewModel,
    private val loading: Boolean,
    private val title: UiText,
    private val subtitle: UiText,
    private val errors: ReviewFieldErrors,
    private val canSubmit: Boolean,
    private val isCouponApplied: Boolean,
    private val couponCode: String,
    private val onCouponChange: (String) -> Unit,
    private val address: String,
    private val onAddressChange: (String) -> Unit,
    private val phone: String,
    private val onPhoneChange: (String) -> Unit,
    private val email: String,
    private val onEmailChange: (String) -> Unit,
    private val onBack: () -> Unit,
    private val onNext: () -> Unit,
    private val onEditDelivery: () -> Unit,
    private val onEditAddress: () -> Unit,
    private val onEditContact: () -> Unit,
    private val changed: Int,
    private val changed1: Int,
) : Function2<Composer?, Int, Unit> {
    public override operator fun invoke(p0: Composer?, p1: Int) {
        // Arguments go by name, so reordering the constructor fields cannot swap values between
        // same-typed parameters such as the String fields or the several () -> Unit callbacks. The
        // stored changed and changed1 pass through, while p0 fills composer and p1 fills changed2.
        checkoutReviewContent(  model=model, loading=loading, title=title, subtitle=subtitle, errors=errors, canSubmit=canSubmit, isCouponApplied=isCouponApplied, couponCode=couponCode, onCouponChange=onCouponChange, address=address, onAddressChange=onAddressChange, phone=phone, onPhoneChange=onPhoneChange, email=email, onEmailChange=onEmailChange, onBack=onBack, onNext=onNext, onEditDelivery=onEditDelivery, onEditAddress=onEditAddress, onEditContact=onEditContact
, changed=changed
, changed1=changed1
, composer=p0
, changed2=p1
        )
    }
}
