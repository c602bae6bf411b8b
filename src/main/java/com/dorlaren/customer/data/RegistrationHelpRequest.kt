package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * Registration help request body. `town_id` is optional.
 * `toString` leaves out the name and phone.
 */
@Serializable
data class RegistrationHelpRequest(
    val name: String,
    val phone: String,
    val region_id: String,
    val town_id: String? = null,
) {
    /**
     * Prints only region_id; name, phone and town_id are left out.
     */
    override fun toString(): String = "RegistrationHelpRequest(region=$region_id)"
}
