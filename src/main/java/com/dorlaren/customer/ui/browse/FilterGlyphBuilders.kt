/*
 * Builds 24×24 black vector icons from a lambda that draws into a PathBuilder. stroked gives
 * round-capped, unfilled lines of the given width. filled paints the shape solid with the even-odd
 * rule. The line and circle extensions each begin with their own moveTo, so they can be called in
 * any order within the lambda without joining shapes.
 */
@file:JvmName("FilterGlyphsKt")

package com.dorlaren.customer.ui.browse

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.DefaultStrokeLineCap
import androidx.compose.ui.graphics.vector.DefaultStrokeLineJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

// Internal helpers (not members) — they shape the path the vector builder emits.

internal fun stroked(
    name: String,
    width: Float,
    pathBuilder: (PathBuilder) -> Unit,
): ImageVector =
    ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
        .addPath(
            pathData = PathBuilder().apply(pathBuilder).nodes,
            fill = null,
            stroke = SolidColor(Color.Black),
            strokeLineWidth = width,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
            pathFillType = DefaultFillType,
        ).build()

/**
 * The even-odd rule leaves a closed subpath that lies inside another one unpainted, which is how a
 * second shape becomes a hole.
 */
internal fun filled(
    name: String,
    pathBuilder: (PathBuilder) -> Unit,
): ImageVector =
    ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
        .addPath(
            pathData = PathBuilder().apply(pathBuilder).nodes,
            fill = SolidColor(Color.Black),
            pathFillType = PathFillType.EvenOdd,
            // Line caps/joins stay at their defaults; they are unused for a filled path.
            strokeLineCap = DefaultStrokeLineCap,
            strokeLineJoin = DefaultStrokeLineJoin,
        ).build()

internal fun PathBuilder.line(
    fromX: Float,
    fromY: Float,
    toX: Float,
    toY: Float,
) {
    // Starting a new subpath here keeps this stroke from being joined to whatever was drawn before
    // it.
    moveTo(fromX, fromY)
    lineTo(toX, toY)
}

internal fun PathBuilder.circle(
    centerX: Float,
    centerY: Float,
    radius: Float,
) {
    // Starts at the top point, then four quarter arcs pass through the right, bottom and left
    // points and back to the top; for centre 12,12 and radius 3 that is 12,9 → 15,12 → 12,15 →
    // 9,12 → 12,9.
    moveTo(centerX, centerY - radius)
    arcTo(radius, radius, 0f, isMoreThanHalf = false, isPositiveArc = true, x1 = centerX + radius, y1 = centerY)
    arcTo(radius, radius, 0f, isMoreThanHalf = false, isPositiveArc = true, x1 = centerX, y1 = centerY + radius)
    arcTo(radius, radius, 0f, isMoreThanHalf = false, isPositiveArc = true, x1 = centerX - radius, y1 = centerY)
    arcTo(radius, radius, 0f, isMoreThanHalf = false, isPositiveArc = true, x1 = centerX, y1 = centerY - radius)
    close()
}
