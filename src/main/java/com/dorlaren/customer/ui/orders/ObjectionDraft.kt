package com.dorlaren.customer.ui.orders

import com.dorlaren.customer.data.ObjectionCategory

/** Form state of the objection form: the chosen category and the note. */
data class ObjectionDraft(
    val category: ObjectionCategory? = null,
    val note: String = "",
) {
    // The note is left out of the string form.
    override fun toString(): String = "ObjectionDraft(category=$category)"
}
