/*
 * Cancels a posted notification by its id through the NotificationManager of the held context.
 */
package com.ixsatra.ixsatra.helpers

import android.app.NotificationManager
import android.content.Context

class NotificationHelper(private val mContext: Context) {

    fun cancelNotification(id: Int) {
        (mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(id)
    }
}
