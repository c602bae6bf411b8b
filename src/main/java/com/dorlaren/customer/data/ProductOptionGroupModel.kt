/*
 * Groups options under one key and label, with flags for whether a choice is required and whether
 * only one option may be picked.
 */
package com.dorlaren.customer.data

data class ProductOptionGroupModel(
    val fieldKey: String,
    val label: String,
    val required: Boolean,
    val singleChoice: Boolean,
    val options: List<ProductOptionModel>
)
