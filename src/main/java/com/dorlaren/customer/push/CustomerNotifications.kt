package com.dorlaren.customer.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dorlaren.customer.MainActivity
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CustomerPush
import com.dorlaren.customer.data.IncomingTarget

/**
 * The app's notification channel, the notification shown for a push, and the target that a tapped
 * notification hands to the activity.
 */
object CustomerNotifications {
    const val CHANNEL_ID = "customer_updates"

    private const val EXTRA_ORDER_ID = "com.dorlaren.customer.push.ORDER_ID"
    private const val EXTRA_STORE_ID = "com.dorlaren.customer.push.STORE_ID"

    /** One id for every push: the push's tag tells them apart. */
    private const val PUSH_NOTIFICATION_ID = 1

    /** Creating the channel again only updates its name and description. */
    fun createChannel(context: Context) {
        val channel = NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(context.getString(R.string.customer_notification_channel_name))
            .setDescription(context.getString(R.string.customer_notification_channel_description))
            .build()
        NotificationManagerCompat.from(context).createNotificationChannel(channel)
    }

    /**
     * Posts [push] on the channel. A later push with the same tag (the same order or store) replaces
     * it. Nothing is posted while notifications are off.
     */
    fun show(context: Context, push: CustomerPush) {
        val manager = NotificationManagerCompat.from(context)
        if (!manager.areNotificationsEnabled()) return
        // The request code differs per tag, so each notification keeps its own target.
        val tap = PendingIntent.getActivity(
            context,
            push.tag.hashCode(),
            openIntent(context, push.target),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(push.title)
            .setContentText(push.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(push.body))
            .setContentIntent(tap)
            .setAutoCancel(true)
            .build()
        manager.notify(push.tag, PUSH_NOTIFICATION_ID, notification)
    }

    /** The target a tapped notification carries, or null for any other intent. */
    fun targetFrom(intent: Intent): IncomingTarget? {
        intent.getStringExtra(EXTRA_ORDER_ID)?.let { return IncomingTarget.Order(it) }
        intent.getStringExtra(EXTRA_STORE_ID)?.let { return IncomingTarget.Store(it) }
        return null
    }

    /** Removes the target from [intent], so a recreated activity does not open it again. */
    fun consume(intent: Intent) {
        intent.removeExtra(EXTRA_ORDER_ID)
        intent.removeExtra(EXTRA_STORE_ID)
    }

    // A running activity is brought forward and gets the intent through onNewIntent.
    private fun openIntent(context: Context, target: IncomingTarget): Intent =
        Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .apply {
                when (target) {
                    is IncomingTarget.Order -> putExtra(EXTRA_ORDER_ID, target.orderId)
                    is IncomingTarget.Store -> putExtra(EXTRA_STORE_ID, target.storeId)
                }
            }
}
