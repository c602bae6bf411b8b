/*
 * Names the palette colors that a GoldBrush stop list can reference.
 */
package com.dorlaren.core.theme

internal enum class Stop { EDGE, MID, PEAK }
