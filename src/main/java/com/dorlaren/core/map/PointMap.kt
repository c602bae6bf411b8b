package com.dorlaren.core.map

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** A composable map showing [focus] at [zoom] and reporting camera moves and failures. */
typealias PointMap = @Composable (
    focus: Coordinates,
    zoom: MapZoom,
    onMoved: (Coordinates) -> Unit,
    onFailed: () -> Unit,
    modifier: Modifier,
) -> Unit
