package com.dorlaren.customer.ui.browse

/**
 * Serving-area + locale identity a browse screen is scoped to. The key
 * combines the town id and the language.
 */
data class BrowseScope(
    val townId: String,
    val townName: String,
    val currency: String,
    val timezone: String,
    val language: String,
) {
    /**
     * For example, townId "t1" and language "en" give "t1-en"; name, currency and timezone are
     * ignored.
     */
    val key: String get() = "$townId-$language"
}
