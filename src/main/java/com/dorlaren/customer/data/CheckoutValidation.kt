package com.dorlaren.customer.data

private val EMAIL_SHAPE = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")
private val PHONE_CHARACTERS = Regex("^[0-9+\\-() \\t]+$")
private const val PHONE_MIN_DIGITS = 7
private const val PHONE_MAX_DIGITS = 15

/** A light plausibility check on the shape of an e-mail address (something@something.something). */
fun isLikelyEmail(value: String): Boolean = EMAIL_SHAPE.matches(value.trim())

/** Phone plausibility: digits (and the usual separators) with an ordinary digit count. */
fun isLikelyPhone(value: String): Boolean {
    val trimmed = value.trim()
    // Any letter or other stray character rejects the value whatever its digit count.
    if (!PHONE_CHARACTERS.matches(trimmed)) return false
    // Only digits count towards the limit, so "+1 (555) 123-4567" has 11 digits and passes.
    val digits = trimmed.count { it.isDigit() }
    return digits in PHONE_MIN_DIGITS..PHONE_MAX_DIGITS
}
