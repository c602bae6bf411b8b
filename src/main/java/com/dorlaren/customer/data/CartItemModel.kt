/*
 * Holds one cart line's display data: name, optional image and unitPriceMinor, option text parts
 * and quantity controls.
 */
package com.dorlaren.customer.data

data class CartItemModel(
    val id: String,
    val name: String,
    val image: CardImage?,
    val optionsParts: List<String>,
    val unitPriceMinor: Long?,
    val quantityOrWeight: Int,
    val quantityControl: QuantityControl,
    val availabilityFlag: String,
    val priceChangedMessage: String?,
) {
    /**
     * Recomputed from availabilityFlag on every read through isUnavailableFlag.
     */
    val isUnavailable: Boolean get() = isUnavailableFlag(availabilityFlag)
}
