package com.dorlaren.core.network

import java.util.concurrent.CancellationException
import retrofit2.HttpException
import retrofit2.Response

/**
 * Runs [block] and captures its value, or its exception, as a [Result].
 *
 * This is the single translation point from "the network call threw" to "the repository produced a
 * `Result`", so every repository method reads the same way: wrap the Retrofit call, optionally map
 * the DTO.
 *
 * A [CancellationException] is rethrown instead of swallowed: when a coroutine is cancelled that is
 * a signal to stop working up the call chain, not an ordinary failure to turn into a `Result`, so it
 * must be allowed to propagate.
 */
inline fun <T> apiResult(block: () -> T): Result<T> {
    return try {
        // Because apiResult is inline, block may call suspend functions when used inside a
        // coroutine.
        Result.success(block())
    } catch (cancellation: CancellationException) {
        // Cancellation has to reach the coroutine machinery to stop the call; capturing it as a
        // Result would let cancelled work continue.
        throw cancellation
    } catch (throwable: Exception) {
        // Only Exception is captured; an Error such as OutOfMemoryError still propagates.
        Result.failure(throwable)
    }
}

/**
 * Throws when a call without a body was answered with a refusal (4xx/5xx) instead of a success.
 *
 * This raises the same [HttpException] Retrofit itself raises for a bodied call, so a refusal reads
 * through one path whether or not the endpoint returns data.
 */
fun Response<Unit>.requireSuccess() {
    // This needs no body to build, so a bodiless refusal matches what a bodied call raises.
    if (!isSuccessful) throw HttpException(this)
}
