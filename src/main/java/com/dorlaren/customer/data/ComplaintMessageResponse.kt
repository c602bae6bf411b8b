package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized field names, hence created_at.
 */
@Serializable
data class ComplaintMessageResponse(val id: String, val text: String, val created_at: String) {

	/** Shows only the id, leaving the message text out. */
	override fun toString(): String = "ComplaintMessageResponse(id=$id)"
}
