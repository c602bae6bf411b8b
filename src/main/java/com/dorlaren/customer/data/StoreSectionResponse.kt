/*
 * Serializable store section record that pairs a string id with a TranslatedText name.
 */
package com.dorlaren.customer.data

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

@Serializable
data class StoreSectionResponse(val id: String, val name: TranslatedText)
