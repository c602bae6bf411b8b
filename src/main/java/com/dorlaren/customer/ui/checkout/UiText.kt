package com.dorlaren.customer.ui.checkout

import androidx.annotation.StringRes

/**
 * Shopper-facing copy for the checkout screens, resolved to a string at the UI layer:
 * plain text as received ([Plain]), or this client's own string resources ([Res],
 * [ResCount]) so it follows locale.
 */
sealed interface UiText {
    /**
     * Equality is by value, so states with the same text compare equal and StateFlow does not
     * re-emit them.
     */
    data class Plain(val text: String) : UiText
    data class Res(@StringRes val id: Int) : UiText

    /** A string resource together with the count it is formatted with. */
    data class ResCount(@StringRes val id: Int, val count: Int) : UiText
}
