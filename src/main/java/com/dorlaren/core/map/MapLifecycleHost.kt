package com.dorlaren.core.map

/**
 * Receives the lifecycle steps that [MapLifecycleForwarder] passes on, one call per step.
 */
internal interface MapLifecycleHost {
    fun create()

    fun start()

    fun resume()

    fun pause()

    fun stop()

    fun destroy()
}
