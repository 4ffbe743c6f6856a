/*
 * Posts and cancels the app's notifications through NotificationManagerCompat. Each
 * CareNotification kind has one fixed id, so posting a kind again replaces its earlier
 * notification. Most show methods first read a user preference and cancel instead when preferences
 * are null or the flag is off. They then use an in-memory shown flag so a kind is posted at most
 * once until its cancel method clears the flag. Builders go through buildNotification or
 * createNotification, which set up the warnings channel and a tap intent. The three battery
 * messages share one id and three mutually exclusive flags.
 */
package com.obrorix.healthmonitor.logic

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.graphics.Color
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.device.support.PlayStoreLinks
import app.device.support.StringResolver
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.model.WatchdogAppUpdateStatus
import com.obrorix.healthmonitor.storage.AppStorage
import com.obrorix.healthmonitor.ui.MainActivity

class NotificationAgent(
    private val context: Context,
    private val appStorage: AppStorage,
    private val resourceProvider: StringResolver
) {

    /**
     * Each kind's notification id is its ordinal. removeOnTouch feeds setAutoCancel, and
     * removeOnAppInForeground picks the kinds cleared by clearForegroundNotifications. Every entry
     * here keeps the defaults true and false.
     */
    enum class CareNotification(
        val removeOnTouch: Boolean = true,
        val removeOnAppInForeground: Boolean = false
    ) {
        BATTERY_NOTIFICATION,
        INTERNET_NOTIFICATION,
        DISCONNECT_NOTIFICATION(),
        OFF_WRIST_NOTIFICATION,
        UPDATE_NOTIFICATION,
        AURA_EDRI_NOTIFICATION,
        FIRMWARE_UPGRADE_NOTIFICATION;

        /**
         * Because the id is the ordinal, reordering or inserting entries changes the ids of
         * notifications already posted and the mapping in fromId.
         */
        val id = ordinal

        companion object {
            /**
             * Inverse of id. An id outside 0..6, the current entry range, throws
             * ArrayIndexOutOfBoundsException from the array lookup.
             */
            fun fromId(id: Int) = values()[id]
        }
    }


    private val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(context)
    /**
     * These three flags share the battery id and at most one is true at a time, recording which
     * battery message occupies that id.
     */
    private var lowBatteryShown = false
    private var chargeNowShown = false
    private var fullyChargedShown = false
    /**
     * Internal, so other code in the module can read or reset them; each is set after its post and
     * cleared by its cancel method.
     */
    internal var internetShown = false
    internal var disconnectShown = false
    internal var offWristShown = false
    private var auraShown = false
    /**
     * Status of the update notification last posted, or null when none is recorded.
     */
    private var lastUpdateStatus: WatchdogAppUpdateStatus? = null

    /**
     * The initial false does not trigger the delegate; each later assignment, even of the same
     * value, runs clearForegroundNotifications.
     */
    internal var appInForeground by AppInForegroundObserver(false, this)

    fun showOffWristNotification() {
        // A null preferences object or a disabled flag takes the run branch, which cancels any
        // shown notification and returns before posting.
        appStorage.userPreferences.takeIf { it?.offWristNotificationEnabled == true } ?: run {
            cancelOffWristNotification()
            return
        }
        // Posts at most once until cancelOffWristNotification clears the flag.
        if (offWristShown) return
        notificationManager.notify(CareNotification.OFF_WRIST_NOTIFICATION.id, buildOffWristNotification())
        offWristShown = true
    }

    /**
     * Alias for showAuraNotification, so it shares the auraShown guard and also skips any
     * preference check.
     */
    fun notifyAuraEdri() = showAuraNotification()

    fun showUpdateNotification(appUpdateStatus: WatchdogAppUpdateStatus) {
        appStorage.userPreferences.takeIf { it?.updateNotificationEnabled == true } ?: run {
            cancelUpdateNotification()
            return
        }
        // While an update notification is shown, only the same or a more urgent status may post it
        // (the statuses are declared from least to most urgent)
        lastUpdateStatus?.let {
            // An equal status passes this check, so repeating a status re-posts the same
            // notification on every call.
            if (appUpdateStatus < it) return
        }

        val notification = when (appUpdateStatus) {
            // UPDATED returns without posting or cancelling, leaving lastUpdateStatus and any
            // shown update notification unchanged.
            WatchdogAppUpdateStatus.UPDATED -> return
            WatchdogAppUpdateStatus.UPDATE_AVAILABLE -> {
                buildUpdateAvailableNotification()

            }
            WatchdogAppUpdateStatus.UPDATE_NOW -> {
                buildUpdateNowNotification()
            }
            WatchdogAppUpdateStatus.FORCE_UPDATE -> {
                buildForceUpdateNotification()
            }
        }

        notificationManager.notify(
            CareNotification.UPDATE_NOTIFICATION.id,
            notification
        )

        // Set only after posting, so the next call compares against what was actually shown.
        lastUpdateStatus = appUpdateStatus
    }

    internal fun clearForegroundNotifications(foreground: Boolean) {
        // Leaving the foreground does nothing. On entering it, each flagged kind goes through
        // cancelNotification so its shown flag is cleared along with the notification.
        if (!foreground) return
        CareNotification.values().forEach {
            if (it.removeOnAppInForeground) {
                cancelNotification(it.id)
            }
        }
    }

    fun cancelAuraNotification() {
        // Flag-guarded: a new instance starts with false flags, so it skips this cancel even if an
        // earlier instance's aura notification is still displayed.
        if (!auraShown) return
        auraShown = false
        notificationManager.cancel(CareNotification.AURA_EDRI_NOTIFICATION.id)
    }

    fun cancelBatteryNotification() {
        // Clears all three flags so the next battery message of any type posts again.
        lowBatteryShown = false
        chargeNowShown = false
        fullyChargedShown = false
        notificationManager.cancel(CareNotification.BATTERY_NOTIFICATION.id)
    }

    fun cancelDisconnectNotification() {
        disconnectShown = false
        notificationManager.cancel(CareNotification.DISCONNECT_NOTIFICATION.id)
    }

    /**
     * Firmware has no shown flag, so this cancels unconditionally.
     */
    fun cancelFirmwareNotification() {
        notificationManager.cancel(CareNotification.FIRMWARE_UPGRADE_NOTIFICATION.id)
    }

    fun cancelInternetNotification() {
        internetShown = false
        notificationManager.cancel(CareNotification.INTERNET_NOTIFICATION.id)
    }

    fun cancelNotification(notificationId: Int) {
        // Routing through the per-kind cancel methods keeps the shown flags in step with what is
        // displayed.
        when (CareNotification.fromId(notificationId)) {
            CareNotification.BATTERY_NOTIFICATION -> cancelBatteryNotification()
            CareNotification.INTERNET_NOTIFICATION -> cancelInternetNotification()
            CareNotification.DISCONNECT_NOTIFICATION -> cancelDisconnectNotification()
            CareNotification.OFF_WRIST_NOTIFICATION -> cancelOffWristNotification()
            CareNotification.UPDATE_NOTIFICATION -> cancelUpdateNotification()
            CareNotification.AURA_EDRI_NOTIFICATION -> cancelAuraNotification()
            CareNotification.FIRMWARE_UPGRADE_NOTIFICATION -> cancelFirmwareNotification()
        }
    }

    fun cancelOffWristNotification() {
        // Same flag guard as cancelAuraNotification.
        if (!offWristShown) return
        offWristShown = false
        notificationManager.cancel(CareNotification.OFF_WRIST_NOTIFICATION.id)
    }

    fun cancelUpdateNotification() {
        // Dropping the status removes the urgency floor, so any status may post next.
        lastUpdateStatus = null
        notificationManager.cancel(CareNotification.UPDATE_NOTIFICATION.id)
    }

    /**
     * Resolves both string resources with context.getString and hands the texts to
     * createNotification.
     */
    private fun buildNotification(
        notification: CareNotification,
        title: Int,
        message: Int,
        intent: Intent? = null
    ): Notification =
        createNotification(
            notification,
            context.getString(title),
            context.getString(message),
            intent
        )

    private fun createNotification(
        notification: CareNotification,
        title: String,
        message: String,
        intent: Intent? = null
    ): Notification {

        // Channels exist only from API 26. Below that the builder gets an empty channel id, which
        // older platforms ignore.
        val channel =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createWarningsChannel() else ""

        // Taps open MainActivity unless the caller passes an intent, as the update builders do.
        val resultIntent = intent ?: Intent(context, MainActivity::class.java)

        // Every notification uses request code 0, so intents that filterEquals treats as equal
        // share one PendingIntent. FLAG_IMMUTABLE satisfies the mutability flag that API 31+
        // requires.
        val pendingIntent = PendingIntent.getActivity(
            context, 0,
            resultIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        // The message goes into BigTextStyle for the expanded view and into setContentText for the
        // collapsed line.
        val builder = NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.logo_care_outline)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentTitle(title)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(message)
            )
            .setContentText(message)
            .setContentIntent(pendingIntent)
            .setAutoCancel(notification.removeOnTouch)


        return builder.build()
    }

    /**
     * The ongoing notification of the foreground service that keeps the device work running.
     */
    fun buildForegroundNotification(): Notification =
        NotificationCompat.Builder(context, createForegroundChannel())
            .setSmallIcon(R.drawable.logo_care_outline)
            .setContentTitle(context.getString(R.string.app_name))
            .setOngoing(true)
            .build()

    /**
     * Re-creating a channel with an existing id keeps the user's changed settings, so calling this
     * on every build only registers the channel once in effect. Low importance keeps the ongoing
     * notification silent.
     */
    private fun createForegroundChannel(): String {
        val channelId = "obrorix_care_foreground_streaming"
        val channelName = "Wellness Tracker"
        val channel = NotificationChannel(
            channelId,
            channelName, NotificationManager.IMPORTANCE_LOW
        )
        channel.lightColor = Color.BLUE
        channel.enableVibration(false)
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(channel)
        return channelId
    }

    /**
     * Shared by every warning notification. canShowNotifications looks up this same id string, so
     * the two must stay identical.
     */
    private fun createWarningsChannel(): String {
        val channelId = "obrorix_care_warnings"
        val channelName = "Wellness Tracker - Warnings"
        val channel = NotificationChannel(
            channelId,
            channelName, NotificationManager.IMPORTANCE_DEFAULT
        )
        channel.lightColor = Color.MAGENTA
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(channel)
        return channelId
    }

    fun canShowNotifications(): Boolean {
        // The app-wide switch comes first: if the user blocked all notifications, channel settings
        // do not matter.
        val areNotificationEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        if (!areNotificationEnabled) {
            return false
        }
        // Before API 26 there are no channels, so the app-wide switch alone decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true
        }
        // If the warnings channel was never created, the lookup yields null and null !=
        // IMPORTANCE_NONE gives true. Only a channel the user turned off returns false.
        val notificationChannel = notificationManager.getNotificationChannel("obrorix_care_warnings")
        return notificationChannel?.importance != NotificationManager.IMPORTANCE_NONE
    }

    private fun buildAuraNotification(): Notification {
        return buildNotification(
            CareNotification.AURA_EDRI_NOTIFICATION,
            R.string.notification_title_aura_update,
            R.string.notification_message_aura_update
        )
    }

    /**
     * Battery texts embed the level through the StringResolver, so these builders call
     * createNotification directly instead of buildNotification.
     */
    private fun buildBatteryChargeNotification(battery: Int): Notification {
        return createNotification(
            CareNotification.BATTERY_NOTIFICATION,
            context.getString(R.string.notification_title_battery_charge_now),
            resourceProvider.getFormattedString(R.string.notification_message_battery_charge_now, battery)
        )
    }

    private fun buildBatteryFullNotification(): Notification {
        return buildNotification(
            CareNotification.BATTERY_NOTIFICATION,
            R.string.notification_title_battery_fully_charged,
            R.string.notification_message_battery_fully_charged
        )
    }

    private fun buildBatteryLowNotification(currentLevel: Int): Notification {
        return createNotification(
            CareNotification.BATTERY_NOTIFICATION,
            context.getString(R.string.notification_title_battery_low),
            resourceProvider.getFormattedString(R.string.notification_message_battery_low, currentLevel)
        )
    }

    private fun buildDisconnectNotification(): Notification {
        return buildNotification(
            CareNotification.DISCONNECT_NOTIFICATION,
            R.string.notification_title_disconnected_more_3hrs,
            R.string.notification_message_disconnected_more_3hrs
        )
    }

    private fun buildFirmwareNotification(): Notification {
        return buildNotification(
            CareNotification.FIRMWARE_UPGRADE_NOTIFICATION,
            R.string.notification_title_firmware_upgraded,
            R.string.notification_message_firmware_upgraded
        )
    }

    private fun buildForceUpdateNotification(): Notification {
        // Opens the PlayStoreLinks URL with ACTION_VIEW, restricted by setPackage to the
        // com.android.vending app.
        val intent = Intent(ACTION_VIEW)
        val uri: Uri? = Uri.parse(PlayStoreLinks.playStoreUrl)
        intent.data = uri
        intent.setPackage("com.android.vending")
        return buildNotification(
            CareNotification.UPDATE_NOTIFICATION,
            R.string.notification_title_app_update_force,
            R.string.notification_message_app_update_force,
            intent
        )
    }

    private fun buildInternetNotification(): Notification {
        return buildNotification(
            CareNotification.INTERNET_NOTIFICATION,
            R.string.notification_title_internet_ko,
            R.string.notification_message_internet_ko
        )
    }

    private fun buildOffWristNotification(): Notification {
        return buildNotification(
            CareNotification.OFF_WRIST_NOTIFICATION,
            R.string.notification_title_offwrist,
            R.string.notification_message_offwrist
        )
    }

    private fun buildUpdateAvailableNotification(): Notification {
        // Same store intent as the force-update builder; only the title and message strings
        // differ.
        val intent = Intent(ACTION_VIEW)
        val uri: Uri? = Uri.parse(PlayStoreLinks.playStoreUrl)
        intent.data = uri
        intent.setPackage("com.android.vending")

        return buildNotification(
            CareNotification.UPDATE_NOTIFICATION,
            R.string.notification_title_app_update,
            R.string.notification_message_app_update,
            intent
        )
    }

    private fun buildUpdateNowNotification(): Notification {
        // Same store intent again, paired with the update-request strings.
        val intent = Intent(ACTION_VIEW)
        val uri: Uri? = Uri.parse(PlayStoreLinks.playStoreUrl)
        intent.data = uri
        intent.setPackage("com.android.vending")

        return buildNotification(
            CareNotification.UPDATE_NOTIFICATION,
            R.string.notification_title_app_update_request,
            R.string.notification_message_app_update_request,
            intent
        )
    }

    fun showAuraNotification() {
        // Unlike most show methods there is no preference check; the flag alone limits this to one
        // post until cancelAuraNotification.
        if (auraShown) return
        notificationManager.notify(
            CareNotification.AURA_EDRI_NOTIFICATION.id,
            buildAuraNotification()
        )
        auraShown = true
    }

    internal fun showBatteryChargeNotification(battery: Int) {
        // All three battery messages share one preference and one id, so a disabled preference
        // cancels whichever one is shown.
        appStorage.userPreferences.takeIf { it?.batteryNotificationEnabled == true } ?: run {
            cancelBatteryNotification()
            return
        }
        // Only a repeat of the same battery type is suppressed; a different type posts over it on
        // the shared id.
        if (chargeNowShown) return
        notificationManager.notify(
            CareNotification.BATTERY_NOTIFICATION.id,
            buildBatteryChargeNotification(battery)
        )
        // Clearing the other two flags lets a later low or full message replace this one.
        lowBatteryShown = false
        chargeNowShown = true
        fullyChargedShown = false
    }

    internal fun showBatteryFullNotification() {
        appStorage.userPreferences.takeIf { it?.batteryNotificationEnabled == true } ?: run {
            cancelBatteryNotification()
            return
        }
        if (fullyChargedShown) return
        notificationManager.notify(
            CareNotification.BATTERY_NOTIFICATION.id,
            buildBatteryFullNotification()
        )
        lowBatteryShown = false
        chargeNowShown = false
        fullyChargedShown = true
    }

    internal fun showBatteryLowNotification(level: Int) {
        appStorage.userPreferences.takeIf { it?.batteryNotificationEnabled == true } ?: run {
            cancelBatteryNotification()
            return
        }
        // Example: low(15) posts, and a later low(10) is skipped, so the shown text keeps 15.
        // Charge-now(5) then replaces it, and a following low(8) posts again.
        if (lowBatteryShown) return
        notificationManager.notify(
            CareNotification.BATTERY_NOTIFICATION.id,
            buildBatteryLowNotification(level)
        )
        lowBatteryShown = true
        chargeNowShown = false
        fullyChargedShown = false
    }

    fun showDisconnectNotification() {
        appStorage.userPreferences.takeIf { it?.disconnectionNotificationEnabled == true } ?: run {
            cancelDisconnectNotification()
            return
        }
        if (disconnectShown) return
        notificationManager.notify(
            CareNotification.DISCONNECT_NOTIFICATION.id,
            buildDisconnectNotification()
        )
        disconnectShown = true
    }

    /**
     * Posts on every call with no flag or preference check, replacing any firmware notification
     * already shown.
     */
    fun showFirmwareNotification() {
        notificationManager.notify(
            CareNotification.FIRMWARE_UPGRADE_NOTIFICATION.id,
            buildFirmwareNotification()
        )
    }

    fun showInternetNotification() {
        appStorage.userPreferences.takeIf { it?.internetNotificationEnabled == true } ?: run {
            cancelInternetNotification()
            return
        }
        // Posts at most once until cancelInternetNotification clears the flag.
        if (internetShown) return
        notificationManager.notify(
            CareNotification.INTERNET_NOTIFICATION.id,
            buildInternetNotification()
        )
        internetShown = true
    }

}
