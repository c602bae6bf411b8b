// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging): a
// data message.
package com.google.firebase.messaging

/** A received push with its key-value [data]. */
class RemoteMessage internal constructor(val data: Map<String, String>)
