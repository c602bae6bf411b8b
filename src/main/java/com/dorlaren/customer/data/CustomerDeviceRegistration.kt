package com.dorlaren.customer.data

import com.dorlaren.core.device.DeviceRegisterRequest
import com.dorlaren.core.network.requireSuccess
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Timeout for device calls, in milliseconds: 5_000 is five seconds.
 */
const val DEVICE_CALL_TIMEOUT_MS = 5_000L

/**
 * Registers and unregisters this customer device's push token with the backend. Each token or backend step is
 * bounded by a timeout; a timed-out or failed step is skipped instead.
 */
class CustomerDeviceRegistration(
    private val api: DorlarenCustomerApi,
    private val session: CustomerSessionStore,
    private val tokenSource: PushTokenSource,
    private val appVersion: String,
) {
    // A registration can be called again while a previous one is still in flight. An overlapping pair, or one that
    // overlaps a sign-out, could register a stale token or write `session.registeredDeviceId` back after a sign-out
    // cleared it. So the registration work and the sign-out are serialized with a lock; `registering` lets a sign-out
    // cancel an in-flight register instead of waiting for it.
    @Volatile
    private var registering: Job? = null
    private val lock = Mutex()

    /**
     * Registers the given push [knownToken] (passing null self-retrieves it, bounded by [OPERATION_TIMEOUT_MS]).
     * Skipped while signed out or when no token is available. The backend call runs inside the serialized section.
     * Returns success unless signed in and the backend call itself failed.
     */
    suspend fun register(knownToken: String? = null): Result<Unit> {
        if (!session.isLoggedIn) return Result.success(Unit)
        // A token lookup that times out yields null and is treated as having no token.
        val token = knownToken ?: withTimeoutOrNull(OPERATION_TIMEOUT_MS) { tokenSource.token() }
        if (token.isNullOrBlank()) return Result.success(Unit)
        return coroutineScope {
            // Stays success if sign-out cancels the child before it assigns, because join()
            // returns normally for a cancelled child and the cancellation does not fail this
            // scope.
            var result: Result<Unit> = Result.success(Unit)
            val job = launch {
                lock.withLock { result = registerLocked(token) }
            }
            registering = job
            try {
                job.join()
            } finally {
                // Clear only if no newer register() has replaced this job, so that one stays
                // cancellable by sign-out.
                if (registering === job) registering = null
            }
            result
        }
    }

    private suspend fun registerLocked(token: String): Result<Unit> {
        // Re-check sign-in inside the lock: a sign-out that was queued behind this registration cleared the session and
        // the stored device id, so registering now would orphan a server row (and write a stale device id back).
        if (!session.isLoggedIn) return Result.success(Unit)
        return try {
            // Best-effort: a timeout here skips persisting the id.
            withTimeoutOrNull(OPERATION_TIMEOUT_MS) {
                api.registerDevice(
                    DeviceRegisterRequest(token, "android", appVersion, session.preferredLanguage),
                )
            }?.also { device ->
                // We hold the lock, so a sign-out can't clear the session between the re-check above and this write.
                session.registeredDeviceId = device.id
            }
            // Also reached when the backend call timed out; only a thrown error counts as failure.
            Result.success(Unit)
        } catch (e: CancellationException) {
            // Cancellation has to propagate, or cancelling the in-flight registration would be reported as a
            // (failed) backend error.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Cancels any in-flight [register], then runs [signOut] while holding the registration lock, so no registration
     * interleaves with it.
     */
    suspend fun <T> whileSigningOut(signOut: suspend () -> T): T {
        // Cancel before taking the lock, so sign-out neither waits behind the in-flight backend
        // call nor lets a queued registration run after it.
        registering?.cancel()
        return lock.withLock { signOut() }
    }

    suspend fun unregister() {
        // Nothing cached means nothing to delete, so no backend call is made.
        val id = session.registeredDeviceId ?: return
        // A failed or timed-out delete is swallowed, so unregister() never throws for backend
        // errors.
        withTimeoutOrNull(OPERATION_TIMEOUT_MS) {
            try {
                api.unregisterDevice(id).requireSuccess()
                Result.success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
        // Forget the cached id even if the delete failed/timed out.
        session.registeredDeviceId = null
    }

    /**
     * Unregisters this device from the backend, then drops the cached push token so the next sign-in re-obtains a
     * fresh one.
     */
    suspend fun unregisterAndForgetToken() {
        unregister()
        forgetToken()
    }

    /**
     * Forgets the push token after account deletion, without unregistering the device from the backend.
     */
    suspend fun forgetAfterAccountDeletion() = forgetToken()

    private suspend fun forgetToken() {
        // Best-effort: forgetting a cached token must never crash the caller.
        // CancellationException must propagate so cancelling this operation isn't reported as a forget failure.
        @Suppress("TooGenericExceptionCaught")
        try {
            // A timeout here yields null instead of throwing, so only outer cancellation reaches
            // the catch below.
            withTimeoutOrNull(OPERATION_TIMEOUT_MS) { tokenSource.forget() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // ignored: forgetting is best-effort
        }
    }

    private companion object {
        /**
         * Upper bound for a single register/unregister/token step.
         */
        const val OPERATION_TIMEOUT_MS = DEVICE_CALL_TIMEOUT_MS
    }
}
