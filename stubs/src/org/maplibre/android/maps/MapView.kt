// Stand-in for MapLibre Android's MapView (org.maplibre.android:android-sdk), whose native renderer
// can't load on the JVM: a plain view in one solid colour that holds a stand-in MapLibreMap. A tap
// reaches the map's click listeners, a drag pans its camera as a user gesture.
package org.maplibre.android.maps

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.hypot
import org.maplibre.android.MapLibre

class MapView(context: Context, options: MapLibreMapOptions) : View(context) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val map: MapLibreMap
    private val pendingReady = mutableListOf<OnMapReadyCallback>()
    // The stand-in loads nothing over the network, so loading never fails and these are never called.
    private val failListeners = mutableListOf<OnDidFailLoadingMapListener>()
    private var created = false
    private var destroyed = false

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false

    init {
        check(MapLibre.hasInstance()) { "Call MapLibre.getInstance(context) before creating a MapView" }
        setBackgroundColor(LAND_COLOUR)
        map = MapLibreMap(this, options.camera ?: CameraDefaults)
        map.uiSettings.setAttributionEnabled(options.attributionEnabled)
    }

    /** Makes the map; callbacks asked for before this wait until now. */
    fun onCreate(savedInstanceState: Bundle?) {
        if (created || destroyed) return
        created = true
        pendingReady.forEach(::deliver)
        pendingReady.clear()
    }

    // Nothing renders, so starting, resuming, pausing and stopping have nothing to do.
    fun onStart() = Unit

    fun onResume() = Unit

    fun onPause() = Unit

    fun onStop() = Unit

    /** Drops the map's listeners and every callback not yet run. */
    fun onDestroy() {
        destroyed = true
        mainHandler.removeCallbacksAndMessages(null)
        pendingReady.clear()
        failListeners.clear()
        map.destroy()
    }

    /** Hands the map to [callback] on the main thread, once the view is created. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        if (destroyed) return
        if (created) deliver(callback) else pendingReady += callback
    }

    fun addOnDidFailLoadingMapListener(listener: OnDidFailLoadingMapListener) {
        failListeners += listener
    }

    internal fun postToMap(action: () -> Unit) {
        if (!destroyed) mainHandler.post { if (!destroyed) action() }
    }

    private fun deliver(callback: OnMapReadyCallback) = postToMap { callback.onMapReady(map) }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (destroyed || !created) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                lastX = event.x
                lastY = event.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && hypot(event.x - downX, event.y - downY) > touchSlop) {
                    dragging = true
                    map.gestureStarted()
                }
                if (dragging) {
                    map.panBy(event.x - lastX, event.y - lastY)
                    lastX = event.x
                    lastY = event.y
                }
            }
            MotionEvent.ACTION_UP -> if (dragging) map.gestureEnded() else map.click(event.x, event.y)
            MotionEvent.ACTION_CANCEL -> if (dragging) map.gestureEnded()
        }
        return true
    }

    fun interface OnDidFailLoadingMapListener {
        fun onDidFailLoadingMap(errorMessage: String)
    }

    private companion object {
        /** The map's land colour, drawn over the whole view. */
        const val LAND_COLOUR = 0xFFEFE9E1.toInt()

        /** Without a camera in the options the map starts at 0, 0 and zoom 0. */
        val CameraDefaults = org.maplibre.android.camera.CameraPosition.Builder().build()
    }
}
