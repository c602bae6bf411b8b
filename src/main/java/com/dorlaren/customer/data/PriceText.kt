package com.dorlaren.customer.data

import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.math.pow

/**
 * Client-side price formatting from the shop's currency and an amount in minor units
 * (paise / cents); the minor-unit width comes from the currency code.
 */
object PriceText {
    private const val FRACTION_DIGITS = 2
    private const val TEN = 10.0
    /**
     * Fixed locale so separators and digits don't follow the device setting.
     */
    private val numberLocale: Locale = Locale.ENGLISH

    /** The currency's display symbol (e.g. "₹", "$"). */
    fun symbol(currencyCode: String): String = Currency.getInstance(currencyCode).getSymbol(numberLocale)

    /** The amount as a decimal string with two fraction digits (e.g. "420.00"). */
    fun amount(
        amountMinor: Long,
        currencyCode: String,
    ): String {
        // Exact decimal shift by the currency's digits: 42000 paise in INR becomes 420.00, while a
        // zero-digit currency keeps 42000.
        val major = BigDecimal.valueOf(amountMinor).movePointLeft(minorUnitDigits(currencyCode))
        return NumberFormat.getNumberInstance(numberLocale).apply {
            // Always two fraction digits, even for zero-digit currencies, so 42000 such units
            // format as "42,000.00".
            minimumFractionDigits = FRACTION_DIGITS
            maximumFractionDigits = FRACTION_DIGITS
        }.format(major)
    }

    /**
     * Converts a major-unit amount to minor units using the currency's fraction
     * digits, rounded to the nearest unit.
     */
    fun toMinor(
        amountMajor: Double,
        currencyCode: String,
    ): Long = Math.round(amountMajor * TEN.pow(minorUnitDigits(currencyCode)))

    /** Minor-unit width for a currency, never negative. */
    private fun minorUnitDigits(currencyCode: String): Int = Currency.getInstance(currencyCode).defaultFractionDigits.coerceAtLeast(0)
}
