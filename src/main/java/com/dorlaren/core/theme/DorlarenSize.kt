package com.dorlaren.core.theme

import androidx.compose.ui.unit.dp

/** Size tokens (icons, touch targets, fixed component dimensions). */
object DorlarenSize {
  val iconSmall = 16.dp
  val icon = 24.dp
  val iconLarge = 32.dp
  /**
   * The 48 dp Material minimum touch target; smaller controls need padding to reach it.
   */
  val touch = 48.dp
  val buttonLarge = 52.dp
  val thumbnail = 48.dp
  val storeLogo = 56.dp
  /** Store page logo. */
  val storePageLogo = 84.dp
  /**
   * Same thickness as tabLine but a separate token.
   */
  val rule = 3.dp
  val photoTile = 96.dp
  val border = 1.dp
  val borderEmphasis = 2.dp
  /**
   * Sits between border and borderEmphasis.
   */
  val borderOutline = 1.5.dp
  val bottomNav = 56.dp
  /** The tab line thickness. */
  val tabLine = 3.dp
  /** A star in a rating display. */
  val starDisplay = 16.dp
  /** Count badges. */
  val badgeSmall = 20.dp
  /** Half a [badgeSmall]. */
  val badgeOverhang = badgeSmall / 2
  /** The map picker height. */
  val mapPicker = 280.dp
  /** Empty-state illustration. */
  val emptyStateIcon = 64.dp
  /** Category tiles. */
  val categoryTile = 72.dp
  /** Product rail cards. */
  val productRailCard = 150.dp
  /** Facts-grid two-column breakpoint. */
  val factsGridTwoColumnMin = 360.dp
  /** Price-range thumb. */
  val rangeThumb = 28.dp
  /** Range block height. */
  val rangeBlock = 72.dp
}
