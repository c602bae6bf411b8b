/*
 * Records which complaint action failed, on which complaint, with any server message.
 */
package com.dorlaren.customer.ui.orders

data class ComplaintFailure(
    val complaintId: String?,
    val action: ComplaintAction,
    val serverMessage: String?,
)
