package com.dorlaren.customer.push

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import com.dorlaren.customer.data.NotificationSystem

/** The platform's notification state for this app, read through [context]. */
class AndroidNotificationSystem(private val context: Context) : NotificationSystem {
    /** Android 13 and later ask for POST_NOTIFICATIONS at run time. */
    override val asksPermission: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    override fun areEnabled(): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()

    /**
     * True while the system would still show its dialog, i.e. after one refusal; it needs an
     * activity, so without one it is false.
     */
    override fun canAskAgain(): Boolean {
        val activity = context.findActivity() ?: return false
        return asksPermission &&
            ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)
    }

    /** Opens this app's notification settings. */
    override fun openSettings() {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        // Started from outside an activity, the settings need a task of their own.
        if (context.findActivity() == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
