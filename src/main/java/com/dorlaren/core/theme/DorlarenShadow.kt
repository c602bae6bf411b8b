package com.dorlaren.core.theme

import androidx.compose.ui.unit.dp

/** Shadow tokens for Compose `drawBehind`/`shadow`. */
object DorlarenShadow {
  /**
   * Values are dp; convert with toPx before drawing in drawBehind.
   */
  val offsetY = 6.dp
  val blur = 18.dp
}
