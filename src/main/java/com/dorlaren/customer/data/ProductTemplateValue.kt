/*
 * Serializable template field with key and label, carrying an optional text value or option, both
 * null when absent.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class ProductTemplateValue(
    val field_key: String,
    val label: String,
    val value_text: String? = null,
    val option: TemplateValueOption? = null
)
