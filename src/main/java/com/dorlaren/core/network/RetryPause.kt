package com.dorlaren.core.network

/** How a retry waits out its backoff; tests pass one that does not sleep. */
fun interface RetryPause {
    fun pauseFor(millis: Long)
}

/** Waits by sleeping the calling (OkHttp) thread. */
object ThreadPause : RetryPause {
    override fun pauseFor(millis: Long) = Thread.sleep(millis)
}
