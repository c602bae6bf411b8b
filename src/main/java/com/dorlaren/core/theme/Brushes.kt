package com.dorlaren.core.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Brush

/** Gold highlight: a slanted (~135°) mid → peak → mid band. */
@Composable
fun goldFillBrush(): Brush {
  val colors = MaterialTheme.dorlarenColors
  // The brush is rebuilt only when the palette object changes, not on every recomposition.
  return remember(colors) {
    GoldBrush(colors.goldMid, colors.goldPeak, colors.goldEdge, FILL_STOPS)
  }
}

/**
 * A `~135°` gold sweep with edge-colored ends: edge → mid → peak → mid → edge. Remembered
 * per palette, so the same brush is reused until the colors change.
 */
@Composable
fun goldRingBrush(): Brush {
  val colors = MaterialTheme.dorlarenColors
  return remember(colors) {
    GoldBrush(colors.goldMid, colors.goldPeak, colors.goldEdge, RING_STOPS)
  }
}

internal const val GOLD_FILL_ANGLE_DEGREES = 135f
/**
 * Has no EDGE stop, so goldEdge is passed but never drawn by the fill.
 */
private val FILL_STOPS = listOf(Stop.MID, Stop.PEAK, Stop.MID)
private val RING_STOPS = listOf(Stop.EDGE, Stop.MID, Stop.PEAK, Stop.MID, Stop.EDGE)
