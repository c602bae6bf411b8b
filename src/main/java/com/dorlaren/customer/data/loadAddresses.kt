/*
 * Fetches the address list from the API and returns only its items.
 */
package com.dorlaren.customer.data

suspend fun CartRepository.loadAddresses(): List<AddressResponse> = api.listAddresses().items
