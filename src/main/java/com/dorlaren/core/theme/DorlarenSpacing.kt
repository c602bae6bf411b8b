package com.dorlaren.core.theme

import androidx.compose.ui.unit.dp

/**
 * Layout/spacing tokens (dp). These are direction-neutral values.
 */
object DorlarenSpacing {
  /**
   * 4 dp steps through xxl, then 8 dp steps for sections.
   */
  val none = 0.dp
  val xs = 4.dp
  val sm = 8.dp
  val md = 12.dp
  val lg = 16.dp
  val xl = 20.dp
  val xxl = 24.dp
  /** Gap between sections. */
  val section = 32.dp
  val sectionLarge = 40.dp
}
