// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging),
// which needs Google Play services and Google's servers: the token is made on this device.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.security.SecureRandom
import java.util.Base64

/** The device's push token: made on first use, kept until deleted, then made anew. */
class FirebaseMessaging private constructor() {
    private var current: String? = null

    val token: Task<String>
        get() = Task.done(synchronized(this) { current ?: newToken().also { current = it } })

    fun deleteToken(): Task<Void?> {
        synchronized(this) { current = null }
        return Task.done(null)
    }

    /** Replaces the token, as FCM does when it rotates one. */
    internal fun renewToken(): String = synchronized(this) { newToken().also { current = it } }

    private fun newToken(): String {
        val bytes = ByteArray(TOKEN_BYTES).also(random::nextBytes)
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    companion object {
        private const val TOKEN_BYTES = 48
        private val random = SecureRandom()
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
