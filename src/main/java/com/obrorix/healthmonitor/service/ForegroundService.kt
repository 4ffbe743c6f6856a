package com.obrorix.healthmonitor.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.obrorix.healthmonitor.logic.NotificationAgent
import org.koin.android.ext.android.inject

/**
 * Keeps the app's process, and with it the device manager's link and file work, running while a
 * device is paired. Started with the main screen, stopped on logout or when the device is forgotten.
 */
class ForegroundService : Service() {
    private val notificationAgent: NotificationAgent by inject()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(NOTIFICATION_ID, notificationAgent.buildForegroundNotification())
        return START_STICKY
    }

    companion object {
        // Apart from the ids of NotificationAgent's own slots
        private const val NOTIFICATION_ID = 100
    }
}
