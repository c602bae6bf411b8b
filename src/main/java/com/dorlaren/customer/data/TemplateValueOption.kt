/*
 * Serializable value type carrying a single label string.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class TemplateValueOption(val label: String)
