/*
 * Runs a point picker: a MapLibre map loads the OpenFreeMap style under a fixed centre pin, and
 * the user pans or taps to choose a point. The map reports a new centre only after the camera
 * settles from a user move. OpenFreeMapPointMap draws a static placeholder in inspection mode;
 * otherwise it keys OpenFreeMapView to the current lifecycle. OpenFreeMapView builds one MapView
 * through createMapView, wires the map listeners in a DisposableEffect and forwards lifecycle
 * events through MapLifecycleForwarder. Failures reach the caller at most once, and two saveable
 * arrays decide whether the camera starts at the caller's position or where the user last left it.
 */
package com.dorlaren.core.map

import android.content.Context
import android.util.Log
import android.view.MotionEvent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.dorlaren.core.theme.DorlarenSize
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import org.maplibre.android.MapLibre
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapLibreMapOptions
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style

/**
 * The lambda's arguments are, in order, the coordinates, the zoom, the centre callback, the
 * failure callback and the modifier. The preview branch never starts MapLibre; it draws only the
 * pin and credit at mapPicker height.
 */
val OpenFreeMapPointMap: @Composable (Coordinates, MapZoom, (Coordinates) -> Unit, () -> Unit, Modifier) -> Unit =
    point@{ coordinates, zoom, onCenterChange, onMapFailed, modifier ->
        if (LocalInspectionMode.current) {
            Column(modifier.fillMaxWidth()) {
                Box(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .fillMaxWidth()
                        .height(DorlarenSize.mapPicker),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Icon(
                        imageVector = Icons.Filled.Place,
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(bottom = DorlarenSize.iconLarge)
                            .size(DorlarenSize.iconLarge),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
                MapCredit()
            }
            return@point
        }

        val lifecycle = LocalLifecycleOwner.current.lifecycle
        // Keyed on the lifecycle so the map view is rebuilt when the lifecycle owner changes.
        key(lifecycle) { OpenFreeMapView(coordinates, zoom, lifecycle, onCenterChange, onMapFailed, modifier) }
    }

@Composable
private fun OpenFreeMapView(
    coordinates: Coordinates,
    zoom: MapZoom,
    lifecycle: Lifecycle,
    onCenterChange: (Coordinates) -> Unit,
    onError: () -> Unit,
    modifier: Modifier,
) {
    val context = LocalContext.current
    val currentOnCenterChange = rememberUpdatedState(onCenterChange)
    val currentOnError = rememberUpdatedState(onError)
    val failed = remember { mutableStateOf(false) }
    // The failed flag makes onError fire only once, even when a load failure and the timeout both
    // happen. Reading currentOnError calls the latest callback the caller passed.
    val reportFailure = remember(currentOnError) {
        {
            if (!failed.value) {
                failed.value = true
                currentOnError.value.invoke()
            }
        }
    }

    // Latitude, longitude and zoom are packed into a DoubleArray so they can be saved and compared
    // with contentEquals, for example 52.5, 13.4, 14.0.
    val requested = doubleArrayOf(coordinates.latitude, coordinates.longitude, zoom.level)
    // applied is the last caller position sent to the camera, and resting is where the user left
    // the camera. Both survive recreation.
    val applied = rememberSaveable { mutableStateOf(requested) }
    val resting = rememberSaveable { mutableStateOf<DoubleArray?>(null) }
    // If the caller still asks for 52.5, 13.4, 14.0 and the user had panned to 52.6, 13.5, 15.0, a
    // recreated view reopens at the panned spot instead of jumping back.
    val view = remember {
        // Start from the last resting camera only while the requested position is unchanged.
        val start = resting.value?.takeIf { applied.value.contentEquals(requested) } ?: requested
        createMapView(context, Coordinates(start[0], start[1]), start[2])
    }
    // createMapView returned null, so report the failure and show nothing.
    if (view == null) {
        LaunchedEffect(Unit) { reportFailure() }
        return
    }

    val mapState = remember { mutableStateOf<MapLibreMap?>(null) }
    val styleLoaded = remember { mutableStateOf(false) }

    // A null result from withTimeoutOrNull means the style had not loaded within
    // MAP_READY_TIMEOUT_MS.
    LaunchedEffect(Unit) {
        val loaded = withTimeoutOrNull(MAP_READY_TIMEOUT_MS) {
            snapshotFlow { styleLoaded.value }.first { it }
        }
        if (loaded == null) reportFailure()
    }

    // The effect returns early until the style has loaded and mapState is set. It eases the camera
    // only when the request differs from applied, so recomposing with equal values never undoes
    // the user's pan. Clearing resting lets the caller's position win on the next recreation.
    LaunchedEffect(mapState.value, coordinates, zoom) {
        val current = mapState.value ?: return@LaunchedEffect
        if (!applied.value.contentEquals(requested)) {
            applied.value = requested
            resting.value = null
            current.easeCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(coordinates.latitude, coordinates.longitude),
                    zoom.level,
                ),
                CAMERA_MOVE_DURATION_MS,
            )
        }
    }

    DisposableEffect(view) {
        // userMoved is set only by gestures and taps. A settle after a caller-driven easeCamera
        // therefore does not echo back through onCenterChange.
        var userMoved = false
        // Load errors count only before the style has loaded; later errors are ignored here.
        view.addOnDidFailLoadingMapListener { if (!styleLoaded.value) reportFailure() }
        view.getMapAsync { map ->
            map.uiSettings.setAttributionEnabled(true)
            map.addOnCameraMoveStartedListener { if (it == MapLibreMap.OnCameraMoveStartedListener.REASON_API_GESTURE) userMoved = true }
            // A tap eases the map to the tapped point, which makes it the new centre, and
            // returning true consumes the click.
            map.addOnMapClickListener {
                userMoved = true
                map.easeCamera(CameraUpdateFactory.newLatLng(it), CAMERA_MOVE_DURATION_MS)
                true
            }
            // On each idle after a user move, the resting camera is stored and the centre is
            // reported, passed through wrapped(). A null target reports nothing.
            map.addOnCameraIdleListener {
                if (userMoved) {
                    userMoved = false
                    val cameraPosition = map.cameraPosition
                    cameraPosition.target?.let { target ->
                        resting.value = doubleArrayOf(target.latitude, target.longitude, cameraPosition.zoom)
                        currentOnCenterChange.value(Coordinates(target.latitude, target.longitude).wrapped())
                    }
                }
            }
            // mapState is set only when the style has loaded, which holds the camera effect back
            // until then.
            map.setStyle(
                OPENFREEMAP_STYLE_URL,
                Style.OnStyleLoaded { styleLoaded.value = true; mapState.value = map },
            )
        }
        // alreadyCreated is true because createMapView has already called onCreate. onDispose
        // detaches the forwarder and releases it.
        val forwarder = MapLifecycleForwarder(MapViewHost(view), alreadyCreated = true)
        lifecycle.addObserver(forwarder)
        onDispose {
            lifecycle.removeObserver(forwarder)
            forwarder.release()
        }
    }

    Column(modifier = modifier) {
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The factory returns the remembered view, so AndroidView hosts the same MapView
            // across recompositions.
            AndroidView(
                factory = { view },
                modifier = Modifier.fillMaxSize(),
            )
            // A bottom padding equal to the icon size puts the icon's lower edge on the map
            // centre, which is the picked point.
            Icon(
                imageVector = Icons.Filled.Place,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(bottom = DorlarenSize.iconLarge)
                    .size(DorlarenSize.iconLarge),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
        MapCredit()
    }
}

private const val LOG_TAG = "OpenFreeMap"

/**
 * The map library is set up before the view is built, and onCreate(null) is called right away.
 * Rotation, tilt and the compass are off, so the view stays north-up and flat. Any Throwable is
 * logged as a warning and yields null.
 */
private fun createMapView(context: Context, start: Coordinates, zoom: Double): MapView? = try {
    MapLibre.getInstance(context)
    MapView(
        context,
        MapLibreMapOptions.createFromAttributes(context)
            .camera(
                CameraPosition.Builder()
                    .target(LatLng(start.latitude, start.longitude))
                    .zoom(zoom)
                    .build(),
            )
            .attributionEnabled(true)
            .rotateGesturesEnabled(false)
            .tiltGesturesEnabled(false)
            .compassEnabled(false)
            .textureMode(true),
    ).also(::keepTouchesForTheMap).apply { onCreate(null) }
} catch (error: Throwable) {
    Log.w(LOG_TAG, "The map could not start", error); null
}

// Stops scrolling parents from stealing drags while a gesture is on the map.
private fun keepTouchesForTheMap(view: MapView) {
    // Returning false lets the MapView still receive every event, including the gesture itself.
    view.setOnTouchListener { touched, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> touched.parent?.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touched.parent?.requestDisallowInterceptTouchEvent(false)
        }
        false
    }
}
