package com.dorlaren.customer.push

import android.content.Context
import android.util.Log
import com.dorlaren.customer.data.PushTokenSource
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The device's Firebase Cloud Messaging token. [context] is the application's; the default
 * FirebaseMessaging instance needs nothing from it.
 */
class FirebasePushTokenSource(context: Context) : PushTokenSource {
    /** Null when Firebase is not set up or gives no token. */
    override suspend fun token(): String? = try {
        FirebaseMessaging.getInstance().token.await()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w(LOG_TAG, "No push token", e)
        null
    }

    override suspend fun forget() {
        FirebaseMessaging.getInstance().deleteToken().await()
    }

    private companion object {
        const val LOG_TAG = "PushToken"
    }
}

private suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { continuation ->
    addOnCompleteListener { task ->
        if (task.isSuccessful) {
            continuation.resume(task.result)
        } else {
            continuation.resumeWithException(task.exception ?: IllegalStateException("The task was cancelled"))
        }
    }
}
