/*
 * Plain holder pairing a spec field key with its label and text.
 */
package com.dorlaren.customer.data

data class ProductSpecModel(
    val fieldKey: String,
    val label: String,
    val text: String,
)
