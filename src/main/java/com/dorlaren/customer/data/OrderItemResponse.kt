/*
 * Serializable order item as decoded from a response; prices are in minor units, and absent
 * optional fields decode to their defaults rather than failing.
 */
package com.dorlaren.customer.data

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

@Serializable
data class OrderItemResponse(
    val id: String,
    val product_name: TranslatedText,
    val variant_description: String = "",
    val unit_price_minor: Long = 0,
    val quantity_or_weight: Int = 0,
    val selected_options: List<OrderSelectedOption> = emptyList(),
    val line_total_minor: Long = 0,
    val note: String? = null,
) {
    /**
     * Prints only the id, so logs omit names, prices and the note.
     */
    override fun toString(): String = "OrderItemResponse(id=$id)"
}
