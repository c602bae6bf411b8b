/*
 * Builds a linear-gradient shader that runs the given stop colors across the shape at the fixed
 * gold angle, resolving each stop to its palette color and spacing them evenly.
 */
package com.dorlaren.core.theme

import android.graphics.Shader
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.ShaderBrush
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

internal class GoldBrush(
  private val mid: Color,
  private val peak: Color,
  private val edge: Color,
  private val stops: List<Stop>,
) : ShaderBrush() {

  override fun createShader(size: Size): Shader {
    val radians = Math.toRadians(GOLD_FILL_ANGLE_DEGREES.toDouble())
    val dx = sin(radians).toFloat()
    val dy = -cos(radians).toFloat() // negate: screen Y grows downward

    // Length of the box projected onto the gradient direction, so the first and last stops land on
    // opposite corners; at 135° a 100x50 box gives 70.7 + 35.4 ≈ 106.
    val extent = abs(size.width * dx) + abs(size.height * dy)
    val center = Offset(size.width / 2f, size.height / 2f)
    val half = Offset(dx * extent / 2f, dy * extent / 2f)

    return LinearGradientShader(
      from = center - half,
      to = center + half,
      colors = stops.map(::colorOf),
    )
  }

  private fun colorOf(stop: Stop): Color = when (stop) {
    Stop.EDGE -> edge
    Stop.MID -> mid
    Stop.PEAK -> peak
  }
}
