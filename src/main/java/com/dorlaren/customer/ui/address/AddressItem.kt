package com.dorlaren.customer.ui.address

import com.dorlaren.customer.data.AddressResponse

/** One saved address plus its resolved town *name*. */
data class AddressItem(
    val address: AddressResponse,
    val townName: String?,
)
