package com.dorlaren.core.theme

/** Motion tokens (milliseconds). */
object DorlarenMotion {
  /**
   * Ascending from instantMs to slowestMs; keep that order when tuning.
   */
  const val instantMs = 90
  const val pressMs = 100
  const val fastMs = 140
  const val baseMs = 180
  const val slowMs = 240
  const val slowestMs = 250

  /** Skeleton loading shimmer sweep. */
  const val skeletonSheenMs = 1_200

  /** Disabled-control opacity. */
  const val disabledOpacity = 0.45f
}
