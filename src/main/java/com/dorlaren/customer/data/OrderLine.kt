/*
 * Plain, non-serializable order line with its name and options already held as strings.
 */
package com.dorlaren.customer.data

data class OrderLine(
    val id: String,
    val name: String,
    val variant: String,
    val options: List<String>,
    val quantity: Int,
    val unitPriceMinor: Long,
    val lineTotalMinor: Long,
    val note: String?,
) {
    /**
     * Only the id appears, keeping the note out of logs.
     */
    override fun toString(): String = "OrderLine(id=$id)"
}
