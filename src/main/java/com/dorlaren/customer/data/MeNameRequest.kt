package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/** Name update body; [toString] leaves out the name. */
@Serializable
data class MeNameRequest(
    val name: String,
) {
    /**
     * Prints no fields, so the name never appears in this string.
     */
    override fun toString(): String = "MeNameRequest()"
}
