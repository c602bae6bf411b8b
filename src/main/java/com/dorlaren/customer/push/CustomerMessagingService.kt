package com.dorlaren.customer.push

import com.dorlaren.customer.CustomerApplication
import com.dorlaren.customer.data.CustomerPush
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.launch

/** Receives pushes and token changes from Firebase Cloud Messaging. */
class CustomerMessagingService : FirebaseMessagingService() {
    private val app: CustomerApplication
        get() = applicationContext as CustomerApplication

    /** A new token is registered at once; the repository skips it while signed out. */
    override fun onNewToken(token: String) {
        app.appScope.launch { app.repository.registerDevice(token) }
    }

    /** A push without kind, title, body or target shows nothing. */
    override fun onMessageReceived(message: RemoteMessage) {
        val push = CustomerPush.parse(message.data) ?: return
        CustomerNotifications.show(this, push)
    }
}
