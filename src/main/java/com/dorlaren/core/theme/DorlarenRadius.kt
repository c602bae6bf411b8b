package com.dorlaren.core.theme

import androidx.compose.ui.unit.dp

/**
 * Border-radius tokens. Pills use [pill].
 */
object DorlarenRadius {
  val small = 4.dp
  val medium = 8.dp
  val large = 12.dp
  val extraLarge = 16.dp
  val image = 12.dp
  /** Smaller card radius. */
  val cardSmall = 18.dp
  /** Default card radius. */
  val card = 20.dp
  /**
   * Far above any half-height, so shape corners clamp to a full pill.
   */
  val pill = 9_999.dp
}
