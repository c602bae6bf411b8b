package com.dorlaren.core.update

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * Wraps a manifest fetch with a timeout. A timeout or any other failure yields
 * [AppUpdateStatus.UpToDate]; other cancellations are rethrown.
 */
object AppUpdateCheck {

    suspend fun check(
        currentVersionCode: Int,
        timeoutMs: Long = UpdateTiming.CHECK_TIMEOUT_MS,
        fetchManifest: suspend () -> AppUpdateManifest,
    ): AppUpdateStatus = try {
        withTimeout(timeoutMs) { AppUpdateEvaluator.evaluate(currentVersionCode, fetchManifest()) }
    } catch (e: TimeoutCancellationException) {
        // TimeoutCancellationException is a CancellationException, so this catch must stay above
        // the rethrow below or timeouts would propagate.
        AppUpdateStatus.UpToDate
    } catch (e: CancellationException) {
        // Must precede the Exception catch, which would otherwise swallow the caller's
        // cancellation.
        throw e
    } catch (e: Exception) {
        AppUpdateStatus.UpToDate
    }
}
