package com.dorlaren.customer.data

/**
 * Phone numbers of a store. Price-on-request items are dialled on the general
 * store line; everything else on the call line.
 */
interface StorePhones {
    /**
     * Either number may be null, so callPhoneFor can also return null.
     */
    val phone: String?
    val callPhone: String?

    fun callPhoneFor(priceOnRequest: Boolean): String? = if (priceOnRequest) phone else callPhone
}
