package com.dorlaren.core.ui

/**
 * First-strong isolation keeps mixed-direction strings aligned without changing text content.
 */
fun bidiIsolate(value: String): String = "$FIRST_STRONG_ISOLATE$value$POP_DIRECTIONAL_ISOLATE"

/**
 * Forces left-to-right order inside the isolate, whatever characters it contains.
 */
fun ltrIsolate(value: String): String = "$LEFT_TO_RIGHT_ISOLATE$value$POP_DIRECTIONAL_ISOLATE"

/** [bidiIsolate] in extension form, for call sites that chain it. */
@JvmName("bidiIsolateExt")
fun String.bidiIsolate(): String = bidiIsolate(this)

/** [ltrIsolate] in extension form. */
@JvmName("ltrIsolateExt")
fun String.ltrIsolate(): String = ltrIsolate(this)

private const val FIRST_STRONG_ISOLATE = '\u2068'
private const val POP_DIRECTIONAL_ISOLATE = '\u2069'
private const val LEFT_TO_RIGHT_ISOLATE = '\u2066'
