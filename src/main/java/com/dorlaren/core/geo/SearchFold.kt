/*
 * Folds text into a loose search key that ignores case, diacritics, bidi marks, Arabic letter
 * variants and spacing; foldedIncludes folds both sides before a substring test.
 */
package com.dorlaren.core.geo

import java.text.Normalizer

private const val ALEF_MAQSURA_YA = "ي"
private const val TA_MARBUTA_HA = "ه"

private val ARABIC_FOLD: Map<Char, String> = mapOf(
    'ء' to "",
    'آ' to "ا",
    'أ' to "ا",
    'ؤ' to "و",
    'إ' to "ا",
    'ئ' to "ي",
    'ٱ' to "ا",
)

/**
 * Tatweel, Arabic harakat and Quranic marks, and Hebrew points are removed outright.
 */
private val COMBINING_MARKS_RE = Regex(
    "[" +
        "\\u0640" +
        "\\u064B-\\u065F" +
        "\\u0670" +
        "\\u06D6-\\u06ED" +
        "\\u0591-\\u05BD" +
        "\\u05BF" +
        "\\u05C1-\\u05C2" +
        "\\u05C4-\\u05C5" +
        "\\u05C7" +
        "]",
)

private val BIDI_MARKS_RE = Regex("[\\u200E\\u200F\\u061C]")
/**
 * The range spans exactly the keys of ARABIC_FOLD, so every match has a replacement.
 */
private val ARABIC_HAMZA_RE = Regex("[ء-ئٱ]")
private val TA_MARBUTA_RE = Regex("ة")
private val ALEF_MAQSURA_RE = Regex("ى")
private val WHITESPACE_RE = Regex("\\s+")

/**
 * Normalizes text for loose matching: NFKC, lowercase, strips diacritics and bidi marks,
 * unifies hamza forms, ta marbuta and alef maqsura, and collapses whitespace.
 */
fun foldForSearch(input: String): String {
    var s = Normalizer.normalize(input, Normalizer.Form.NFKC).lowercase()
    s = s.replace(COMBINING_MARKS_RE, "")
    s = s.replace(BIDI_MARKS_RE, "")
    // For example, أحمد becomes احمد, and a bare ء is dropped.
    s = s.replace(ARABIC_HAMZA_RE) { match -> ARABIC_FOLD[match.value[0]] ?: match.value }
    s = s.replace(TA_MARBUTA_RE, TA_MARBUTA_HA)
    s = s.replace(ALEF_MAQSURA_RE, ALEF_MAQSURA_YA)
    s = s.replace(WHITESPACE_RE, " ").trim()
    return s
}

fun foldedIncludes(haystack: String, needle: String): Boolean {
    val foldedNeedle = foldForSearch(needle)
    // A needle that folds to empty, such as only spaces or marks, matches every haystack.
    if (foldedNeedle.isEmpty()) return true
    return foldForSearch(haystack).contains(foldedNeedle)
}
