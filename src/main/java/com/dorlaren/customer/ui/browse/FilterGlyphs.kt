package com.dorlaren.customer.ui.browse

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The extra filter/sort glyphs: the gear, the sliders, the dropdown chevron, the location pin, and
 * the price-sort arrows. Each is built once on a 24×24 viewport.
 */
internal object FilterGlyphs {
    /** A gear: a centre ring with eight spokes around it. */
    val gear: ImageVector =
        stroked("search-gear", 1.8f) { b ->
            // centre ring
            b.circle(centerX = 12f, centerY = 12f, radius = 3f)
            // the eight spokes: four straight, four diagonal
            b.line(fromX = 12f, fromY = 2f, toX = 12f, toY = 5f)
            b.line(fromX = 12f, fromY = 19f, toX = 12f, toY = 22f)
            b.line(fromX = 2f, fromY = 12f, toX = 5f, toY = 12f)
            b.line(fromX = 19f, fromY = 12f, toX = 22f, toY = 12f)
            // Diagonal outer ends sit on the same radius-10 circle as the straight spokes (12 −
            // 10·cos45° ≈ 4.9); inner ends at 7/17 lie about 7 from centre, matching the straight
            // spokes.
            b.line(fromX = 4.9f, fromY = 4.9f, toX = 7f, toY = 7f)
            b.line(fromX = 17f, fromY = 17f, toX = 19.1f, toY = 19.1f)
            b.line(fromX = 4.9f, fromY = 19.1f, toX = 7f, toY = 17f)
            b.line(fromX = 17f, fromY = 7f, toX = 19.1f, toY = 4.9f)
        }

    /** Two slider tracks, each with a knob. */
    val sliders: ImageVector =
        stroked("search-sliders", 1.8f) { b ->
            b.line(fromX = 4f, fromY = 7f, toX = 14f, toY = 7f)
            // The gap from 14 to 18 leaves room for the knob at x = 16, radius 2.
            b.line(fromX = 18f, fromY = 7f, toX = 20f, toY = 7f)
            // The gap from 8 to 12 leaves room for the knob at x = 10, radius 2.
            b.line(fromX = 4f, fromY = 17f, toX = 8f, toY = 17f)
            b.line(fromX = 12f, fromY = 17f, toX = 20f, toY = 17f)
            b.circle(centerX = 16f, centerY = 7f, radius = 2f) // knob
            b.circle(centerX = 10f, centerY = 17f, radius = 2f) // knob
        }

    /** A downward chevron (`M6 9 12 15 18 9`). */
    val chevronDown: ImageVector =
        stroked("search-chevron", 2f) { b ->
            b.moveTo(6f, 9f)
            b.lineTo(12f, 15f)
            b.lineTo(18f, 9f)
        }

    /**
     * The location pin (a teardrop with a knock-out centre). It's filled with a hole, so it's
     * emitted as one PathFillType.EvenOdd compound.
     */
    val pin: ImageVector =
        filled("search-pin") { b ->
            // outer teardrop, from the top point
            b.moveTo(12f, 2f)
            // Quarter arc of the radius-7 circle centred at (12, 9), from its top to its left
            // side.
            b.arcTo(7f, 7f, 0f, isMoreThanHalf = false, isPositiveArc = false, x1 = 5f, y1 = 9f)
            // Ends at the tip (12, 22); the reflected curve then mirrors this one to reach (19,
            // 9).
            b.curveToRelative(0f, 5f, 7f, 13f, 7f, 13f)
            b.reflectiveCurveToRelative(7f, -8f, 7f, -13f)
            // Closes the top of the same radius-7 circle back at the starting point.
            b.arcTo(7f, 7f, 0f, isMoreThanHalf = false, isPositiveArc = false, x1 = 12f, y1 = 2f)
            b.close()

            // inner knock-out circle — the EvenOdd hole
            b.moveTo(12f, 11.5f)
            // Two half-circle arcs between opposite points, because one arc whose start equals its
            // end draws nothing.
            b.arcTo(2.5f, 2.5f, 0f, isMoreThanHalf = true, isPositiveArc = true, x1 = 12f, y1 = 6.5f)
            b.arcTo(2.5f, 2.5f, 0f, isMoreThanHalf = false, isPositiveArc = true, x1 = 12f, y1 = 11.5f)
            b.close()
        }

    /** Price ascending: stacked short lines (top→bottom) and a vertical stem rising to an up arrow. */
    val priceAscending: ImageVector =
        stroked("search-price-ascending", 2f) { b ->
            b.line(fromX = 4f, fromY = 6f, toX = 14f, toY = 6f)
            // Bar widths shrink 10, 7, 4 going down; the descending glyph reverses them to 4, 7,
            // 10.
            b.line(fromX = 4f, fromY = 12f, toX = 11f, toY = 12f)
            b.line(fromX = 4f, fromY = 18f, toX = 8f, toY = 18f)
            b.line(fromX = 17f, fromY = 20f, toX = 17f, toY = 6f) // stem, emitted bottom→top
            b.line(fromX = 17f, fromY = 6f, toX = 14f, toY = 9f) // arrow head, left barb
            b.line(fromX = 17f, fromY = 6f, toX = 20f, toY = 9f) // arrow head, right barb
        }

    /** Price descending: stacked short lines (top→bottom) and a vertical stem dropping to a down arrow. */
    val priceDescending: ImageVector =
        stroked("search-price-descending", 2f) { b ->
            b.line(fromX = 4f, fromY = 6f, toX = 8f, toY = 6f)
            b.line(fromX = 4f, fromY = 12f, toX = 11f, toY = 12f)
            b.line(fromX = 4f, fromY = 18f, toX = 14f, toY = 18f)
            b.line(fromX = 17f, fromY = 4f, toX = 17f, toY = 18f) // stem, emitted top→bottom
            b.line(fromX = 17f, fromY = 18f, toX = 14f, toY = 15f) // arrow head, left barb
            b.line(fromX = 17f, fromY = 18f, toX = 20f, toY = 15f) // arrow head, right barb
        }
}
