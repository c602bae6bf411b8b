/*
 * Turns lifecycle events into calls on a MapLifecycleHost, tracking created, started and resumed
 * flags so the host never sees a repeated or out-of-order transition. Events that do not fit the
 * current state are dropped. Teardown always runs pause, then stop, then destroy, whether it comes
 * from ON_DESTROY or release.
 */
package com.dorlaren.core.map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Forwards lifecycle events to a [MapLifecycleHost], calling each host callback only on an
 * actual state transition.
 */
internal class MapLifecycleForwarder(
    private val host: MapLifecycleHost,
    alreadyCreated: Boolean = false,
) : LifecycleEventObserver {
    /**
     * Lets a host that was created before this observer is attached skip ON_CREATE and go straight
     * to start.
     */
    private var created = alreadyCreated
    private var started = false
    private var resumed = false
    private var destroyed = false

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                // Once destroyed, the host is never created again.
                if (!created && !destroyed) {
                    created = true
                    host.create()
                }
            }

            Lifecycle.Event.ON_START -> {
                if (created && !started) {
                    started = true
                    host.start()
                }
            }

            Lifecycle.Event.ON_RESUME -> {
                if (started && !resumed) {
                    resumed = true
                    host.resume()
                }
            }

            Lifecycle.Event.ON_PAUSE -> pause()
            Lifecycle.Event.ON_STOP -> stop()
            Lifecycle.Event.ON_DESTROY -> destroy()
            Lifecycle.Event.ON_ANY -> Unit
        }
    }

    /**
     * Tears down from whatever state is current; calling it again does nothing more.
     */
    fun release() {
        pause()
        stop()
        destroy()
    }

    private fun pause() {
        if (resumed) {
            resumed = false
            host.pause()
        }
    }

    private fun stop() {
        // Stop waits until pause has run, so a resumed host is never stopped directly.
        if (started && !resumed) {
            started = false
            host.stop()
        }
    }

    private fun destroy() {
        pause()
        stop()
        if (created && !destroyed) {
            destroyed = true
            host.destroy()
        }
    }
}
