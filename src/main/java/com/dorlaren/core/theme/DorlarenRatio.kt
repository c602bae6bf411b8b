package com.dorlaren.core.theme

/** Aspect-ratio tokens. */
object DorlarenRatio {
  /** Category illustration frame: 250 wide x 155 tall. */
  const val categoryIllustration = 155f / 250f
}
