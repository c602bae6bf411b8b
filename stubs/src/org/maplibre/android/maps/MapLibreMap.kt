// Stand-in for MapLibre Android's MapLibreMap (org.maplibre.android:android-sdk): a map that keeps
// its camera and calls the camera, click and style listeners core/map registers. It draws nothing,
// and the camera jumps instead of animating.
package org.maplibre.android.maps

import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdate
import org.maplibre.android.geometry.LatLng

class MapLibreMap internal constructor(private val view: MapView, start: CameraPosition) {
    val uiSettings = UiSettings()

    var cameraPosition: CameraPosition = CameraPosition(start.target ?: LatLng(0.0, 0.0), start.zoom.coerceAtLeast(0.0))
        private set

    private val moveStartedListeners = mutableListOf<OnCameraMoveStartedListener>()
    private val idleListeners = mutableListOf<OnCameraIdleListener>()
    private val clickListeners = mutableListOf<OnMapClickListener>()
    private var idlePending = false

    fun addOnCameraMoveStartedListener(listener: OnCameraMoveStartedListener) {
        moveStartedListeners += listener
    }

    fun addOnCameraIdleListener(listener: OnCameraIdleListener) {
        idleListeners += listener
    }

    fun addOnMapClickListener(listener: OnMapClickListener) {
        clickListeners += listener
    }

    /** Moves the camera to [update] at once; [durationMs] is not waited for. Idle follows on the main thread. */
    fun easeCamera(update: CameraUpdate, durationMs: Int) {
        val next = update.getCameraPosition(this) ?: return
        moveStarted(OnCameraMoveStartedListener.REASON_API_ANIMATION)
        cameraPosition = CameraPosition(next.target ?: cameraPosition.target, if (next.zoom < 0) cameraPosition.zoom else next.zoom)
        becomeIdle()
    }

    /** Loads nothing: the style counts as loaded on the next main-thread turn. */
    fun setStyle(url: String, callback: Style.OnStyleLoaded) {
        view.postToMap { callback.onStyleLoaded(Style()) }
    }

    internal fun gestureStarted() = moveStarted(OnCameraMoveStartedListener.REASON_API_GESTURE)

    /** A drag by ([dx], [dy]) pixels moves the centre the opposite way. */
    internal fun panBy(dx: Float, dy: Float) {
        cameraPosition = CameraPosition(pointAt(view.width / 2f - dx, view.height / 2f - dy), cameraPosition.zoom)
    }

    internal fun gestureEnded() = becomeIdle()

    /** A tap at ([x], [y]): the click listeners in order, until one consumes it. */
    internal fun click(x: Float, y: Float): Boolean {
        val point = pointAt(x, y)
        return clickListeners.toList().any { it.onMapClick(point) }
    }

    internal fun destroy() {
        moveStartedListeners.clear()
        idleListeners.clear()
        clickListeners.clear()
    }

    private fun moveStarted(reason: Int) = moveStartedListeners.toList().forEach { it.onCameraMoveStarted(reason) }

    // Several moves in one main-thread turn end in one idle call, as the camera rests once.
    private fun becomeIdle() {
        if (idlePending) return
        idlePending = true
        view.postToMap {
            idlePending = false
            idleListeners.toList().forEach { it.onCameraIdle() }
        }
    }

    /** The point under view pixel ([x], [y]), in Web Mercator around the current camera. */
    private fun pointAt(x: Float, y: Float): LatLng {
        val center = cameraPosition.target ?: LatLng(0.0, 0.0)
        val world = TILE_SIZE * 2.0.pow(cameraPosition.zoom) * view.resources.displayMetrics.density
        val centerX = (center.longitude + 180.0) / 360.0 * world
        val sinLatitude = kotlin.math.sin(center.latitude * PI / 180.0)
        val centerY = (0.5 - ln((1 + sinLatitude) / (1 - sinLatitude)) / (4 * PI)) * world
        val pointX = centerX + (x - view.width / 2f)
        val pointY = (centerY + (y - view.height / 2f)).coerceIn(0.0, world)
        val longitude = pointX / world * 360.0 - 180.0
        val latitude = atan(exp(PI * (1 - 2 * pointY / world))) * 360.0 / PI - 90.0
        // Longitude wraps into -180..180 like MapLibre's camera target.
        return LatLng(latitude, ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0)
    }

    fun interface OnCameraMoveStartedListener {
        fun onCameraMoveStarted(reason: Int)

        companion object {
            /** A user gesture on the map. */
            const val REASON_API_GESTURE = 1
            const val REASON_DEVELOPER_ANIMATION = 2
            /** A camera change made through the API, e.g. easeCamera. */
            const val REASON_API_ANIMATION = 3
        }
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    fun interface OnMapClickListener {
        /** True consumes the click. */
        fun onMapClick(point: LatLng): Boolean
    }

    private companion object {
        /** World width in dp at zoom 0, as MapLibre's 512-pixel tiles. */
        const val TILE_SIZE = 512.0
    }
}
