package com.dorlaren.customer.data

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

/** A serviceable region as the customer app sees it. */
@Serializable
data class CustomerRegionResponse(
    val name: TranslatedText,
    val languages: List<String>,
    val source_language: String,
    val currency: String,
    val timezone: String,
    val delivery_paused: Boolean = false,
    val logo: ImageSummary? = null,
)
