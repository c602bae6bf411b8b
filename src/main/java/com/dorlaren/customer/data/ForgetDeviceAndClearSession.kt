/*
 * Forgets the device, then clears the session; if forgetting throws, the session stays uncleared.
 */
package com.dorlaren.customer.data

internal suspend fun CustomerRepository.forgetDeviceAndClearSession(): Unit {
    devices.forgetAfterAccountDeletion()
    session.clearSession()
}
