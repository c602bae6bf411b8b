package com.dorlaren.customer.data

/**
 * The network half of sign-out: drops the push token this device registered and forgets it
 * locally.
 */
internal class UnregisterDeviceToken(private val registration: CustomerDeviceRegistration) {
    /**
     * Adds no handling of its own around the registration call.
     */
    suspend operator fun invoke() = registration.unregisterAndForgetToken()
}
