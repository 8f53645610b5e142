package com.calrevo.freedomcareplus.uiCompose.managers

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Checks whether the app may post notifications. When it may not, openDialog is set so the
 * caller can explain and send the user to the settings; on API 33+ the POST_NOTIFICATIONS
 * permission is also requested.
 */
class NotificationManager {

    companion object {
        const val REQUEST_CODE_POST_NOTIFICATIONS = 1033
    }

    fun requestNotificationPermission(activity: Activity, openDialog: AtomicBoolean) {
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            return
        }
        openDialog.set(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                REQUEST_CODE_POST_NOTIFICATIONS
            )
        }
    }
}
