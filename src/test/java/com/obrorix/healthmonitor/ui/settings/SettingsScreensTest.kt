/*
 * Drives the settings area of a paired app end to end in a host test. Each test builds a PairedApp
 * with feature flags, moves between screens by tapping ids, and checks both the screens and what
 * ends up in AppStorage and other services fetched with app.get. The helpers wrap the repeated
 * steps: openSettings and back assert the destination reached, text reads a TextView on the
 * current screen, and dialog and dialogTexts read the latest dialog Robolectric recorded. The
 * first test walks every sub-screen in one session. State set early, such as the notification
 * preferences and the firmware stage, is checked again later on rebuilt views.
 */
package com.obrorix.healthmonitor.ui.settings

import android.app.NotificationManager
import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import app.databinding.FragmentSpo2CalibrationBinding
import app.databinding.ReportBindingBase
import app.databinding.SettingsBinding
import com.obrorix.embracebluetooth.core.CentralManager
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.host.HostTestRunner
import com.obrorix.healthmonitor.host.PairedApp
import com.obrorix.healthmonitor.logic.device.DeviceManager
import com.obrorix.healthmonitor.logic.device.plus.FirmwareDistributionStage
import com.obrorix.healthmonitor.storage.AppStorage
import com.obrorix.healthmonitor.ui.debug.DebugSquareView
import com.obrorix.raldenix.data.local.RaldenixRepository
import com.obrorix.raldenix.data.model.VelmemexInstant
import com.pdfview.PDFView
import java.io.File
import java.time.LocalDate
import java.time.ZoneId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(HostTestRunner::class)
class SettingsScreensTest {
    /**
     * Every test must assign this first, because tearDown closes it unconditionally.
     */
    private lateinit var app: PairedApp

    @After
    fun tearDown() = app.close()

    private fun string(id: Int) = app.activity.getString(id)

    /**
     * Hard cast that fails when no dialog has been shown or the latest one is not an AlertDialog,
     * so call it only after a dialog is expected.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Safe-cast variant that returns an empty list while there is no AlertDialog, so it can be
     * polled inside await conditions and failure messages before the dialog appears.
     */
    private fun dialogTexts() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { app.texts(it.window!!.decorView) }.orEmpty()

    private fun openSettings() {
        app.tap(R.id.settings_button)
        app.opens(R.id.settingsFragment)
    }

    /**
     * Asserting the destination after each back press stops a long walk from quietly continuing on
     * the wrong screen.
     */
    private fun back(to: Int) {
        app.back()
        app.opens(to)
    }

    private fun text(id: Int) = app.screen.requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun settingsShowTheDeviceAndOpenEverySubScreen() {
        // The byte count is what later shows as "300 bytes" on the firmware offer.
        val image = ByteArray(300) { it.toByte() }
        app = PairedApp(listOf("device_embplus_bt:enabled", "care-app-data-debug:enabled")) {
            addFirmware("2.0", "beta", "2.2.0", image, "fixes")
        }
        app.connect()
        val storage = app.get<AppStorage>()

        // Serial, firmware and enrollment id
        openSettings()
        assertEquals(app.band.serial, text(R.id.serial))
        app.await({ "firmware: ${text(R.id.firmware)}" }) { text(R.id.firmware) == app.band.firmware }
        app.await({ "enrollment: ${text(R.id.enrollmentId)}" }) { text(R.id.enrollmentId) == "P-${app.userId}" }

        // Notification settings: five switches kept for the user; a banner while notifications are blocked.
        app.tap(R.id.notificationSettings)
        app.opens(R.id.notificationSettingsFragment)
        // Order matters: indexes 0 and 3 below are the battery and off-wrist switches.
        val switches = listOf(R.id.batterySwitch, R.id.disconnectionSwitch, R.id.internetSwitch, R.id.offWristSwitch, R.id.updateSwitch)
            .map { app.screen.requireView().findViewById<CompoundButton>(it) }
        assertTrue(switches.all { it.isChecked && it.isEnabled })
        assertFalse(app.screen.requireView().findViewById<ViewGroup>(R.id.disabledCnt).isShown)
        // Each click turns its switch off and is written straight to userPreferences, while the
        // other three stay on.
        switches[0].performClick()
        switches[3].performClick()
        val prefs = storage.userPreferences!!
        assertFalse(prefs.batteryNotificationEnabled)
        assertFalse(prefs.offWristNotificationEnabled)
        assertTrue(prefs.disconnectionNotificationEnabled && prefs.internetNotificationEnabled && prefs.updateNotificationEnabled)
        back(R.id.realtimeFragment)
        // Blocking notifications at system level after the preferences are stored shows that the
        // screen keeps the stored values but disables the switches.
        shadowOf(app.activity.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        openSettings()
        app.tap(R.id.notificationSettings)
        app.opens(R.id.notificationSettingsFragment)
        val shown = listOf(R.id.batterySwitch, R.id.offWristSwitch, R.id.updateSwitch)
            .map { app.screen.requireView().findViewById<CompoundButton>(it) }
        // Battery and off-wrist were turned off above and update stayed on, hence false, false,
        // true.
        assertEquals(listOf(false, false, true), shown.map { it.isChecked })
        assertTrue(shown.none { it.isEnabled })
        assertTrue(app.screen.requireView().findViewById<ViewGroup>(R.id.disabledCnt).isShown)
        app.tap(R.id.btnGotoSettings)
        // The banner button starts the system's per-app notification settings screen, and the
        // shadow records that intent instead of opening it.
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app.activity).nextStartedActivity.action)
        back(R.id.realtimeFragment)

        // Regulatory: version and the year in the UDI
        openSettings()
        app.tap(R.id.regulatory)
        app.opens(R.id.regulatoryFragment)
        assertEquals("3.3.7 (21091314)", text(R.id.appVersion))
        // Only the current year is checked, so the test does not depend on the rest of the UDI
        // layout.
        assertTrue(text(R.id.udi).contains(LocalDate.now().year.toString()))
        back(R.id.realtimeFragment)

        // User manual: the PDF for the user's flags comes from the server, is cached and shown.
        openSettings()
        app.tap(R.id.manual)
        app.opens(R.id.userManualFragment)
        // The cache file name is fixed here, so any change in how the name is built fails the
        // final assertion on this file.
        val cached = File(app.activity.cacheDir, "user_manual_url_no_aura_no_raldenix.pdf")
        // (Robolectric has no PDF renderer, so the view's pages stay empty here.)
        app.await({ "manual" }) { !app.screen.requireView().findViewById<View>(R.id.loading).isShown }
        // A view rebuilt for the same screen (as on rotation) shows the loaded manual again.
        val manual = app.screen
        // Detaching and then attaching, each with commitNow, destroys and recreates the fragment's
        // view synchronously while keeping the same fragment instance. The second wait therefore
        // checks that the manual reloads without a new navigation.
        manual.parentFragmentManager.run { beginTransaction().detach(manual).commitNow(); beginTransaction().attach(manual).commitNow() }
        app.await({ "manual again" }) { !app.screen.requireView().findViewById<View>(R.id.loading).isShown }
        assertTrue(app.screen.requireView().findViewById<PDFView>(R.id.activityMainPdfView).isShown)
        // ISO-8859-1 maps each byte to one char, so the binary PDF can be searched as text for its
        // header and a marker string.
        assertTrue(cached.readText(Charsets.ISO_8859_1).let { it.startsWith("%PDF") && "care_usermanual_wristband" in it })
        back(R.id.realtimeFragment)

        // Debug report, then the on-wrist grid of today's minutes
        val midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        app.get<RaldenixRepository>().storeVelmemex(app.userId, "app-1", "dev-1", app.band.serial, VelmemexInstant(
            timestamp = midnight + 10 * 60_000L, temperature = 36.5f, heartRate = 70f, deviceCompliance = 80, ppgQuality = 90))
        openSettings()
        app.tap(R.id.debugButton)
        app.opens(R.id.debugFragment)
        // Both the version string and the format string filled with 1 must be visible on the
        // report.
        app.shows(wanted = arrayOf("3.3.7 (21091314)", app.activity.getString(R.string.format_raldenix, 1)))
        app.tap(DataBindingUtil.getBinding<ReportBindingBase>(app.screen.requireView())!!.nextButton)
        app.opens(R.id.onWristDebugFragment)
        val grid = app.screen.requireView().findViewById<ViewGroup>(R.id.main_container)
        app.await({ "grid" }) { grid.childCount > 0 }
        val squares = (0 until grid.childCount).map { grid.getChildAt(it) }.filterIsInstance<DebugSquareView>()
        // One square for each minute of the day, 1440 in all.
        assertEquals(24 * 60, squares.size)
        // A single ACTION_DOWN inside square 10 is enough for the label to show that minute's time
        // and the stored compliance of 80.
        squares[10].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertEquals("00:10 80%", text(R.id.descriptive_label))
        back(R.id.debugFragment)
        back(R.id.realtimeFragment)

        // Firmware debug: the distribution stage is kept; SpO2 calibration runs on the wristband.
        openSettings()
        app.tap(R.id.firmware)
        app.opens(R.id.firmwareDebugFragment)
        val firmware = DataBindingUtil.getBinding<SettingsBinding>(app.screen.requireView())!!
        // Tapping this bound view turns isFirmwareUpgradeEnabled off, so it starts checked. Its
        // checked state is read again at the end on the rebuilt view.
        app.tap(firmware.mboundView8!!)
        assertFalse(storage.isFirmwareUpgradeEnabled)
        app.tap(R.id.radio_stage_beta)
        assertEquals(FirmwareDistributionStage.BETA, storage.firmwareDistributionStage)
        // A forced check finds the beta image for the wristband's hardware; with upgrades off it stays offered.
        app.tap(firmware.backButton)
        // The version, image size and notes passed to addFirmware above.
        app.shows(wanted = arrayOf("2.2.0", "300 bytes", "fixes"))
        // The wristband has not been rebooted, so finding the offer started no install.
        assertEquals(0, app.band.rebootCount)
        app.tap(R.id.spo2_calibration__button)
        app.opens(R.id.spo2CalibrationFragment)
        val calibration = DataBindingUtil.getBinding<FragmentSpo2CalibrationBinding>(app.screen.requireView())!!
        // The tag button marks the moment on the wristband; a calibration syncs the clock, then runs.
        app.tap(calibration.tagButton)
        app.await({ "tag: ${dialogTexts()}" }) { app.band.tags.isNotEmpty() }
        // No dialog is left after tagging, so a successful tag needs no confirmation popup.
        assertTrue(dialogTexts().isEmpty())
        // The first pass stops below the wristband's LED limit; continuing lifts it and completes.
        app.tap(calibration.startButton)
        app.await({ "paused: ${dialogTexts()}" }) { string(R.string.spo2_calibration_paused_popup_title) in dialogTexts() }
        // Each popup is confirmed with its positive button before the next step, and the completed
        // popup is awaited by its title in the same way.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.tap(calibration.continueButton)
        app.await({ "completed: ${dialogTexts()}" }) { string(R.string.spo2_calibration_completed_popup_title) in dialogTexts() }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Back on firmware debug, the rebuilt view shows the choices made before.
        back(R.id.firmwareDebugFragment)
        // The binding is read again because back rebuilt the view, and the earlier binding belongs
        // to the destroyed one.
        assertFalse(DataBindingUtil.getBinding<SettingsBinding>(app.screen.requireView())!!.mboundView8!!.isChecked)
        assertFalse(storage.isFirmwareUpgradeEnabled)
        assertEquals(FirmwareDistributionStage.BETA, storage.firmwareDistributionStage)
    }

    @Test
    fun forgettingTheDeviceLeadsBackToPairing() {
        // Only the wristband flag is set here, without the data-debug flag.
        app = PairedApp(listOf("device_embplus_bt:enabled"))
        app.connect()
        openSettings()
        app.tap(R.id.forgetDevice)
        // Checking the message confirms the dialog is the forget prompt before it is accepted.
        assertTrue(dialogTexts().contains(string(R.string.dialog_forget_message)))
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.opens(R.id.pairingFragment)
        assertNull(app.get<AppStorage>().deviceAddress)
        assertNull(app.get<DeviceManager>().connectedDevice)
        // The closed connection no longer hears Bluetooth broadcasts.
        assertTrue(shadowOf(app.activity.application).registeredReceivers.none { it.broadcastReceiver.javaClass.name.startsWith(CentralManager::class.java.name) })
    }

    @Test
    fun logoutLeadsBackToTheLoginChoice() {
        app = PairedApp(listOf("device_embplus_bt:enabled"))
        openSettings()
        // Without the data-debug flag the firmware line leads nowhere.
        app.tap(R.id.firmware)
        // The tap is ignored, so the current destination is still settings.
        assertEquals(R.id.settingsFragment, app.nav.currentDestination?.id)
        app.tap(R.id.logout)
        assertTrue(dialogTexts().contains(string(R.string.dialog_logout_message)))
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.opens(R.id.loginSelectFragment)
        val storage = app.get<AppStorage>()
        // Logout clears the user and token, and also the paired device address.
        assertNull(storage.user)
        assertNull(storage.token)
        assertNull(storage.deviceAddress)
    }
}
