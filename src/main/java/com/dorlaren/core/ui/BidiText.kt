package com.dorlaren.core.ui

/**
 * First-strong isolation keeps mixed-direction strings aligned without changing text content.
 */
fun bidiIsolate(value: String): String = "\u2068$value\u2069"

/**
 * Forces left-to-right order inside the isolate, whatever characters it contains.
 */
fun ltrIsolate(value: String): String = "\u2066$value\u2069"

/** [bidiIsolate] in extension form, for call sites that chain it. */
@JvmName("bidiIsolateExt")
fun String.bidiIsolate(): String = bidiIsolate(this)

/** [ltrIsolate] in extension form. */
@JvmName("ltrIsolateExt")
fun String.ltrIsolate(): String = ltrIsolate(this)

private const val FIRST_STRONG_ISOLATE = '\u2068'
private const val POP_DIRECTIONAL_ISOLATE = '\u2069'
private const val LEFT_TO_RIGHT_ISOLATE = '\u2066'
