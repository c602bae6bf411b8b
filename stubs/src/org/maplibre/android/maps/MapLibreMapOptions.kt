// Stand-in for MapLibre Android's MapLibreMapOptions (org.maplibre.android:android-sdk): the options
// core/map sets. The stand-in map reads the camera and attribution; it has no rotate or tilt
// gestures, compass or texture view, so those options are only kept.
package org.maplibre.android.maps

import android.content.Context
import org.maplibre.android.camera.CameraPosition

class MapLibreMapOptions private constructor() {
    internal var camera: CameraPosition? = null
    internal var attributionEnabled = true
    internal var rotateGesturesEnabled = true
    internal var tiltGesturesEnabled = true
    internal var compassEnabled = true
    internal var textureMode = false

    fun camera(cameraPosition: CameraPosition?): MapLibreMapOptions = apply { camera = cameraPosition }

    fun attributionEnabled(enabled: Boolean): MapLibreMapOptions = apply { attributionEnabled = enabled }

    fun rotateGesturesEnabled(enabled: Boolean): MapLibreMapOptions = apply { rotateGesturesEnabled = enabled }

    fun tiltGesturesEnabled(enabled: Boolean): MapLibreMapOptions = apply { tiltGesturesEnabled = enabled }

    fun compassEnabled(enabled: Boolean): MapLibreMapOptions = apply { compassEnabled = enabled }

    fun textureMode(textureMode: Boolean): MapLibreMapOptions = apply { this.textureMode = textureMode }

    companion object {
        /** The defaults; the stand-in has no XML attributes to read from [context]. */
        @JvmStatic
        fun createFromAttributes(context: Context): MapLibreMapOptions = MapLibreMapOptions()
    }
}
