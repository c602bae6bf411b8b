package com.dorlaren.customer.data

/** What the complaint page shows for one order. */
data class ComplaintPageModel(
	val orderId: String,
	val storeOrderNumber: Int,
	val complaints: List<ComplaintResponse>,
	val photoLimit: Int,
	val photoTypes: List<String>,
	val hasOpenComplaint: Boolean,
)
