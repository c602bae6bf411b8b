/*
 * Unsaved complaint form state; each field defaults to empty, false or null.
 */
package com.dorlaren.customer.ui.orders

import com.dorlaren.customer.data.ComplaintCategory

data class ComplaintDraft(
    val category: ComplaintCategory? = null,
    val text: String = "",
    val photos: List<PhotoChoice> = emptyList(),
    val tooMany: Boolean = false,
    val refusal: PhotoRefusal? = null,
) {
    /**
     * Prints only the category and photo count, leaving out the text.
     */
    override fun toString(): String = "ComplaintDraft(category=$category, photos=${photos.size})"
}
