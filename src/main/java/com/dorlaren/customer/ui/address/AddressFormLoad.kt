/*
 * Result of loading the address form: either ready with its data, or missing.
 */
package com.dorlaren.customer.ui.address

sealed interface AddressFormLoad {
    data class Ready(val data: AddressFormData) : AddressFormLoad
    data object Missing : AddressFormLoad
}
