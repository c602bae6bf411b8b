package com.dorlaren.core.theme

/** Non-motion effects (see [DorlarenMotion] for durations). */
object DorlarenEffect {
  /** Gold glow ring width. */
  const val glowRingWidth = 3f
  /** Gold glow ring blur. */
  const val glowBlur = 18f

  /** Pressed brightness multiplier. */
  const val pressBrightness = 1.07f
  /** Pressed scale. */
  const val scalePress = 0.97f

  /** Saturation fraction for unavailable products (`grayscale(0.4)`). */
  const val saturationUnavailable = 0.6f
}
