package com.dorlaren.core.map

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.LocalLifecycleOwner

// Keyed on the lifecycle so the map view is rebuilt when the lifecycle owner changes.
internal val OpenFreeMapPointMapLambda1: @Composable (Coordinates, MapZoom, (Coordinates) -> Unit, () -> Unit, Modifier) -> Unit = { focus, zoom, onMoved, onFailed, modifier -> val lifecycle = LocalLifecycleOwner.current.lifecycle; key(lifecycle) { OpenFreeMapView(focus, zoom, lifecycle, onMoved, onFailed, modifier) } }
