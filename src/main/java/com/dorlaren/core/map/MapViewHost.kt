/*
 * Adapts a MapLibre MapView to the lifecycle host, passing start, resume, pause, stop and destroy
 * straight to the matching view methods.
 */
package com.dorlaren.core.map

import org.maplibre.android.maps.MapView

internal class MapViewHost(private val view: MapView) : MapLifecycleHost {
    // Creation is not forwarded to the view.
    override fun create() = Unit

    override fun start() = view.onStart()

    override fun resume() = view.onResume()

    override fun pause() = view.onPause()

    override fun stop() = view.onStop()

    override fun destroy() = view.onDestroy()
}
