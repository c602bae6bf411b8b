// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging):
// the base of the app's messaging service. StandInPushDelivery below plays the part of Google's
// servers and calls it.
package com.google.firebase.messaging

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/** Receives pushes and new tokens; the app declares its subclass for [ACTION_MESSAGING_EVENT]. */
abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(message: RemoteMessage) = Unit

    open fun onNewToken(token: String) = Unit

    final override fun onBind(intent: Intent?): IBinder? = null

    internal fun attachForDelivery(context: Context) = attachBaseContext(context)

    internal companion object {
        const val ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT"
    }
}

/**
 * Stand-in only, no Firebase counterpart: delivers to the messaging service that the app's manifest
 * declares for com.google.firebase.MESSAGING_EVENT, on the calling thread, as Google's servers would
 * through Play services.
 */
object StandInPushDelivery {
    /** Hands a data message to the app's messaging service. */
    fun deliverMessage(context: Context, data: Map<String, String>) =
        withService(context) { it.onMessageReceived(RemoteMessage(data.toMap())) }

    /** Rotates the device's token and tells the app's messaging service; returns the new token. */
    fun deliverNewToken(context: Context): String {
        val token = FirebaseMessaging.getInstance().renewToken()
        withService(context) { it.onNewToken(token) }
        return token
    }

    private fun withService(context: Context, event: (FirebaseMessagingService) -> Unit) {
        val app = context.applicationContext
        val intent = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.packageName)
        val name = app.packageManager.queryIntentServices(intent, 0).firstOrNull()?.serviceInfo?.name
            ?: error("The manifest declares no service for ${FirebaseMessagingService.ACTION_MESSAGING_EVENT}")
        val service = Class.forName(name, true, app.classLoader).getDeclaredConstructor().newInstance()
            as FirebaseMessagingService
        service.attachForDelivery(app)
        service.onCreate()
        try {
            event(service)
        } finally {
            service.onDestroy()
        }
    }
}
