/*
 * Plain order place model whose toString shows none of its fields.
 */
package com.dorlaren.customer.data

data class OrderPlace(
    val townName: String?,
    val landmark: String?,
    val openingDays: List<OpeningDayModel>
) {
    override fun toString(): String = "OrderPlace()"
}
