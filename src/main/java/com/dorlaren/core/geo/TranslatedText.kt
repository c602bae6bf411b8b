package com.dorlaren.core.geo

import kotlinx.serialization.Serializable

/**
 * One translatable text field from the areas API: the [value], its [language], the language it was
 * translated from and whether it was machine translated.
 */
@Serializable
data class TranslatedText(
    val value: String = "",
    val machine_translated: Boolean = false,
    val language: String = "ar",
    val source_language: String = "ar",
)
