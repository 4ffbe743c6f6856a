package com.obrorix.healthmonitor.ui.realtime

import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.realtime.RealtimeViewModel
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.model.WatchdogLevel
import com.obrorix.healthmonitor.model.WatchdogType
import com.obrorix.healthmonitor.utils.LocationMonitor
import org.koin.androidx.viewmodel.ext.android.getViewModel
import com.obrorix.healthmonitor.host.HostTestRunner
import com.obrorix.healthmonitor.host.PairedApp
import com.obrorix.raldenix.data.local.RaldenixRepository
import com.obrorix.raldenix.data.model.VelmemexInstant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(HostTestRunner::class)
class MainScreensTest {
    private lateinit var app: PairedApp

    @After
    fun tearDown() = app.close()

    private fun string(id: Int) = app.activity.getString(id)

    /** The main screen's cards in their order: care status, today's risk, wearing time, heart rate, temperature. */
    private fun card(position: Int): View {
        val cards = app.activity.findViewById<RecyclerView>(R.id.drawer_recycler_view)
        // The drawer shows what fits; the user scrolls it to the rest.
        cards.scrollToPosition(position)
        app.await({ "card $position" }) { cards.findViewHolderForAdapterPosition(position) != null }
        return cards.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun background() = (app.screen.requireView().background as ColorDrawable).color

    private fun color(id: Int) = ContextCompat.getColor(app.activity, id)

    private fun bluetooth(on: Boolean) {
        shadowOf(app.adapter).setEnabled(on)
        shadowOf(app.adapter).setState(if (on) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF)
        // The system announces the change.
        app.activity.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
            .putExtra(BluetoothAdapter.EXTRA_STATE, if (on) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF))
        app.idle()
    }

    @Test
    fun cardsShowTheDayAndOpenTheirSheets() {
        val today = LocalDate.now()
        val day = DateTimeFormatter.ISO_LOCAL_DATE
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        app = PairedApp(listOf("device_embplus_bt:enabled", "edri_user_display:enabled",
            "velmemex_hr:enabled", "velmemex_temperature:enabled"), enrolledDaysAgo = 40) { user ->
            setDailyRisk(user, today.format(day), 71, 22)
            setDailyRisk(user, today.minusDays(1).format(day), 30, 12)
            setDailyRisk(user, today.minusDays(35).format(day), 65, 22)
        }
        // 135 minutes worn today, as processing stores them
        val midnight = today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val repository = app.get<RaldenixRepository>()
        repeat(135) {
            repository.storeVelmemex(app.userId, "app-1", "dev-1", app.band.serial, VelmemexInstant(
                timestamp = midnight + it * 60_000L, temperature = 36.5f, heartRate = 70f, deviceCompliance = 100, ppgQuality = 90))
        }

        // Bluetooth off: the care status is an error, and the screen turns its colour.
        bluetooth(false)
        app.await({ "error colour" }) { background() == color(R.color.care_status_error) }
        app.shows({ card(0) }, string(R.string.watchdog_group_title_ko))

        // The care status sheet lists the watchdog items; the app item's action turns Bluetooth on.
        app.tap(card(0))
        app.opens(R.id.careStatusFragment)
        fun action() = app.screen.requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .let { list -> (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.actionButton) } }
            .single { it.visibility == View.VISIBLE }
        app.shows(wanted = arrayOf(string(R.string.watchdog_app_title_bt_off)))
        app.tap(action())
        assertTrue(app.adapter.isEnabled)
        bluetooth(true)
        // Next: notifications are blocked; the item's action opens the app's notification settings.
        app.shows(wanted = arrayOf(string(R.string.watchdog_app_title_notification)))
        app.tap(action())
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app.activity).nextStartedActivity.action)
        app.tap(R.id.discover)
        app.opens(R.id.howToUseFragment)
        app.shows(wanted = arrayOf(string(R.string.how_to_use_title), string(R.string.care_guide_item2_content_emb)))
        app.back()
        app.opens(R.id.careStatusFragment)
        app.tap(R.id.close)
        app.opens(R.id.realtimeFragment)

        // With the wristband streaming the screen leaves the error colour.
        app.connect()
        // The service reported this app and the wristband (after the pairing at enrollment) to the usage service.
        val usage = { kind: String -> app.server.usage["${app.userId}/$kind"].orEmpty().map { it.toString() } }
        app.await({ "usage: ${app.server.usage}" }) { usage("apps").size == 1 && usage("devices").size == 2 }
        assertTrue(usage("apps")[0].contains("\"appVersion\":\"3.3.7\"") && usage("devices")[1].contains(app.band.serial))
        val items = { app.activity.getViewModel<RealtimeViewModel>().watchdogItemsLive.value.orEmpty() }
        app.await({ "colour: " + items().map { "${it.title} ${it.watchdogLevel}" } }) { background() != color(R.color.care_status_error) }
        // The phone's network reached the service's monitor: the internet item is fine.
        app.await({ "internet: " + items().map { "${it.title} ${it.watchdogLevel}" } }) {
            items().any { it.type == WatchdogType.INTERNET && it.watchdogLevel == WatchdogLevel.INFO }
        }
        // The wristband's files are all read: the data item says they are synchronised.
        app.await({ "data: " + items().map { it.title } }) {
            items().any { it.type == WatchdogType.DATA && it.title == string(R.string.watchdog_data_title_ok) }
        }
        // Location off: the item's action asks for the location settings (this phone has no Play Services: nothing follows).
        val location = shadowOf(app.activity.getSystemService(LocationManager::class.java))
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        app.get<LocationMonitor>().checkLocationService()
        app.tap(card(0))
        app.opens(R.id.careStatusFragment)
        app.shows(wanted = arrayOf(string(R.string.watchdog_app_title_location_off)))
        app.tap(action())
        app.tap(R.id.close)
        app.opens(R.id.realtimeFragment)
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        app.get<LocationMonitor>().checkLocationService()

        // Today's risk from the server; the wearing time stored today.
        app.shows({ card(1) }, string(R.string.aura_card_title_completed), string(R.string.aura_history_high_risk))
        app.shows({ card(2) }, "2h 15min")
        // Heart rate and temperature: no summary from the wristband's data yet, so no value or average.
        val noAverage = app.activity.getString(R.string.format_average_label, "-")
        app.shows({ card(3) }, string(R.string.heart_rate_label), noAverage)
        app.shows({ card(4) }, string(R.string.temperature_label), noAverage)

        // The risk history: pages of days from the server, a month header wherever the month changes.
        app.tap(card(1))
        app.opens(R.id.auraHistoryFragment)
        val month = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)
        app.shows(wanted = arrayOf(month.format(today.minusDays(1)), string(R.string.global_label_yesterday),
            string(R.string.aura_history_low_risk), month.format(today.minusDays(35)), string(R.string.aura_history_high_risk)))
        app.tap(R.id.help)
        app.opens(R.id.auraGuideFragment)
        app.shows(wanted = arrayOf(string(R.string.aura_guide_title)))
        app.back()
        app.opens(R.id.auraHistoryFragment)
        app.tap(R.id.close)
        app.opens(R.id.realtimeFragment)

        // The info sheets behind the heart rate and temperature cards.
        for ((position, sheet, title) in listOf(Triple(3, R.id.infoHeartRateFragment, R.string.heart_rate_label),
                Triple(4, R.id.infoTemperatureFragment, R.string.temperature_label))) {
            app.tap(card(position))
            app.opens(sheet)
            app.shows(wanted = arrayOf(string(title)))
            app.back()
            app.opens(R.id.realtimeFragment)
        }
        // The wearing time sheet's text ends in a link to the user manual.
        app.tap(card(2))
        app.opens(R.id.infoWearingTimeFragment)
        val content = app.screen.requireView().findViewById<TextView>(R.id.content)
        assertEquals(string(R.string.wearing_time_info_content), content.text.toString())
        (content.text as Spanned).getSpans(0, content.length(), ClickableSpan::class.java).single().onClick(content)
        app.opens(R.id.userManualFragment)
        // The pairing at enrollment, and this connection's posted once.
        assertEquals(2, usage("devices").size)
    }
}
