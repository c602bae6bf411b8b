package com.dorlaren.core.ui

import java.text.NumberFormat
import java.util.Locale

/** 1,234 style counts. */
fun formatCount(count: Int): String = NumberFormat.getIntegerInstance(Locale.ENGLISH).format(count)

/** [formatCount] in extension form. */
@JvmName("formatCountExt")
fun Int.formatCount(): String = formatCount(this)
