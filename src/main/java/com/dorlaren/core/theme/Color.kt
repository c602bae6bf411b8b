package com.dorlaren.core.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The active [DorlarenColors]. Falls back to the light palette when nothing is provided.
 */
val LocalDorlarenColors = staticCompositionLocalOf { LightDorlarenColors }

/** Whether the active Dorlaren palette is dark. Defaults to `false`. */
val LocalDorlarenDarkTheme = staticCompositionLocalOf { false }

/** Access Dorlaren colours as `MaterialTheme.dorlarenColors.x`. */
val MaterialTheme.dorlarenColors: DorlarenColors
  /**
   * A static local: providing a new palette recomposes the whole subtree below the provider.
   */
  @Composable get() = LocalDorlarenColors.current

/** Whether the active palette is the dark one. */
val MaterialTheme.dorlarenDarkTheme: Boolean
  @Composable get() = LocalDorlarenDarkTheme.current

/**
 * The nav-tab **ink**: the brand text color in dark, the primary text color in light.
 */
val MaterialTheme.dorlarenTabInk: Color
  /**
   * Reads the dark flag, not the palette, so provide LocalDorlarenDarkTheme together with
   * LocalDorlarenColors or ink and palette can disagree.
   */
  @Composable get() = if (dorlarenDarkTheme) dorlarenColors.textBrand else dorlarenColors.textPrimary

/**
 * The nav-tab **line** color: the brand color in dark, the primary text color in light.
 */
val MaterialTheme.dorlarenTabLine: Color
  @Composable get() = if (dorlarenDarkTheme) dorlarenColors.brand else dorlarenColors.textPrimary
