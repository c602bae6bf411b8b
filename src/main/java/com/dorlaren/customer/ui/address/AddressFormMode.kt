package com.dorlaren.customer.ui.address

/**
 * What the form is editing: a new address, an existing address by its id, or the address
 * editor opened from checkout.
 */
sealed interface AddressFormMode {
    data object New : AddressFormMode
    /**
     * Only Edit carries an id; New and Checkout carry none.
     */
    data class Edit(val addressId: String) : AddressFormMode
    data object Checkout : AddressFormMode
}
