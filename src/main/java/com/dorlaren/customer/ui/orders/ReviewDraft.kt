package com.dorlaren.customer.ui.orders

/**
 * Equality, hashing and copy still use the text; only toString leaves it out.
 */
data class ReviewDraft(
    val stars: Int = 0,
    val text: String = "",
    val tagIds: List<String> = emptyList(),
    val editing: Boolean = false,
) {
    // Leaves out the free-text comment so it is never echoed to logs.
    override fun toString(): String = "ReviewDraft(stars=$stars, tags=${tagIds.size}, editing=$editing)"
}
