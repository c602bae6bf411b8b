package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * Serialized with the single field text, which toString never prints.
 */
@Serializable
data class ComplaintMessageRequest(val text: String) {

	/** Leaves the message text out. */
	override fun toString(): String = "ComplaintMessageRequest()"
}
