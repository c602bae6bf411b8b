package com.dorlaren.customer.data

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

/**
 * A store as carried by a tracked order: its [id], translated [name] and an
 * optional [phone].
 */
@Serializable
data class TrackingStore(
    val id: String = "",
    val name: TranslatedText,
    val phone: String? = null,
) {
    // Only the id is printed; name and phone stay out of the string form.
    override fun toString(): String = "TrackingStore(id=$id)"
}
