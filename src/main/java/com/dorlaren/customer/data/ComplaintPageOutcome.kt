package com.dorlaren.customer.data

/** The complaint page for an order, or none. */
sealed interface ComplaintPageOutcome {

	data class Found(val page: ComplaintPageModel) : ComplaintPageOutcome
	/**
	 * A single shared instance; its generated toString prints NotFound.
	 */
	data object NotFound : ComplaintPageOutcome
}
