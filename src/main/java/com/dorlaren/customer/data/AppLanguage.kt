/*
 * Maps the app's two languages to their tags, locales and layout direction, and picks one from a
 * stored code or the device locale.
 */
package com.dorlaren.customer.data

import android.text.TextUtils
import android.view.View
import androidx.compose.ui.unit.LayoutDirection
import java.util.Locale

enum class AppLanguage(
    val code: String,
) {
    Arabic("ar"),
    Hebrew("he"),
    ;

    val locale: Locale
        get() = Locale.forLanguageTag(code)

    val layoutDirection: LayoutDirection
        get() =
            when (TextUtils.getLayoutDirectionFromLocale(locale)) {
                View.LAYOUT_DIRECTION_RTL -> LayoutDirection.Rtl
                else -> LayoutDirection.Ltr
            }

    companion object {
        /**
         * A null or unlisted code, such as "en", gives null rather than a default.
         */
        fun fromCode(code: String?): AppLanguage? = entries.firstOrNull { it.code == code }

        /**
         * "iw" is the legacy Java code for Hebrew; every other device language falls back to
         * Arabic.
         */
        fun forDevice(deviceLocale: Locale): AppLanguage =
            when (deviceLocale.language) {
                "he", "iw" -> Hebrew
                else -> Arabic
            }
    }
}
