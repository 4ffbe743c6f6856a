/*
 * Checks, without starting any screen, that the app's layouts and navigation graph match what its
 * code expects. Each layout is inflated under the app theme and handed to its generated
 * data-binding class, which must find every view it declares. The navigation graph is inflated
 * through a bare controller and checked for its start screen, the kind of each destination and
 * where each action leads. @Config puts the platform Application in place of the app's own, so
 * nothing from the app's startup runs first.
 */
package com.obrorix.healthmonitor.ui

import android.app.Application
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.navigation.NavGraph
import androidx.navigation.NavHostController
import androidx.navigation.NavInflater
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.fragment.app.FragmentActivity
import com.obrorix.healthmonitor.R
import java.lang.reflect.Modifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScreenResourcesTest {

    /**
     * Layouts are inflated under the app's theme so that the theme attributes they use resolve as
     * they do in the app.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.MaterialTheme_Care)

    /** Every layout carries the root tag, ids, binding_N tags and view types its binding class reads. */
    @Test
    fun eachLayoutFillsEveryViewOfItsBinding() {
        // Binding classes are found by name at run time under app.databinding, so a misspelt name
        // only shows up when Class.forName throws.
        val bindings = mapOf(
            R.layout.dialog_select_device to "SelectDeviceDialogBindingImpl",
            R.layout.fragment_aura_guide to "AuraHelpBindingImpl",
            R.layout.fragment_how_to_use_e4 to "HowToUseE4Binding",
            R.layout.fragment_how_to_use_emb to "CareGuideItemBindingImpl",
            R.layout.fragment_info_heartrate to "FragmentInfoHeartrateBindingImpl",
            R.layout.fragment_info_temperature to "FragmentInfoTemperatureBindingImpl",
            R.layout.fragment_info_wearing_time to "InfoWearingTimeBindingImpl",
            R.layout.fragment_login_barcode to "ContentTopbarBinding",
            R.layout.fragment_login_manual to "LoginManualBinding",
            R.layout.fragment_login_select to "LoginOptionsBinding",
            R.layout.fragment_notification_settings to "NotificationSettingsBindingImpl",
            R.layout.fragment_onboarding_step_1 to "AuraGuideBindingImpl",
            R.layout.fragment_onboarding_step_2 to "AuraGuideBindingLandImpl",
            R.layout.fragment_onboarding_step_3 to "OnboardingPageBindingImpl",
            R.layout.fragment_pairing to "PairingBinding",
            R.layout.fragment_realtime to "RealtimeBinding",
            R.layout.fragment_regulatory to "FragmentRegulatoryBindingImpl",
            R.layout.fragment_settings to "FragmentSettingsBindingImpl",
            R.layout.fragment_user_manual to "PdfActivityBinding",
            R.layout.item_aura_history to "ItemTitledBinding",
            R.layout.item_aura_history_separator to "SeparatorBinding",
            R.layout.item_aura_today to "AuraInfoBindingImpl",
            R.layout.item_velmemex to "MetricCardBindingImpl",
            R.layout.item_care_status to "SensorStatusBindingImpl",
            R.layout.item_device_discovered to "DeviceIconBindingImpl",
            R.layout.item_section_header to "TextItemBinding",
            R.layout.item_time_counter to "ItemTimerBinding",
            R.layout.item_watchdog to "StatusCardBindingImpl",
            R.layout.item_watchdog_container to "SplashStatusBindingImpl",
            R.layout.placeholder_aura_history to "IndicatorItemBindingImpl",
        )
        for ((layout, name) in bindings) {
            val root = LayoutInflater.from(context).inflate(layout, null, false)
            // Data binding tags a processed layout's root as "layout/<entry name>_0", for example
            // "layout/fragment_pairing_0"; a missing or other tag means the binding class would
            // not accept this view.
            assertEquals("layout/${context.resources.getResourceEntryName(layout)}_0", root.tag)
            // The binding is built as generated code builds it, from a DataBindingComponent and
            // the root, here with no component; it fills its view fields by looking through the
            // tree for ids and tags.
            val binding = Class.forName("app.databinding.$name")
                .getConstructor(DataBindingComponent::class.java, View::class.java)
                .newInstance(null, root) as ViewDataBinding
            // Evaluates the binding expressions once with no variables set, so an expression that
            // fails on default values fails here.
            binding.executePendingBindings()
            // Public view fields can be declared on a superclass of the named class, so every
            // level up to, but not including, ViewDataBinding is checked.
            var type: Class<*> = binding.javaClass
            while (type != ViewDataBinding::class.java) {
                for (field in type.declaredFields) {
                    // A null public View field means the layout has lost an id or binding tag that
                    // the class looks for.
                    if (Modifier.isPublic(field.modifiers) && View::class.java.isAssignableFrom(field.type)) {
                        assertNotNull("$name.${field.name}", field.get(binding))
                    }
                }
                type = type.superclass
            }
            // The binding's root must be the same view that was passed in.
            assertEquals(name, binding.root, root)
        }
    }

    /** The graph has the screens each app state names and every action the screens fire, sheets as dialogs. */
    @Test
    fun navigationGraphHoldsEveryScreenAndAction() {
        // A bare FragmentActivity is enough because the graph is only inflated and inspected,
        // never navigated.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // NavInflater needs a registered navigator for each kind of destination it reads, so both
        // must be added before inflate.
        val controller = NavHostController(activity).apply {
            navigatorProvider.addNavigator(FragmentNavigator(activity, activity.supportFragmentManager, 1))
            navigatorProvider.addNavigator(DialogFragmentNavigator(activity, activity.supportFragmentManager))
        }
        val graph: NavGraph = NavInflater(activity, controller.navigatorProvider).inflate(R.navigation.nav_graph)

        assertEquals(R.id.splashScreenFragment, graph.startDestinationId)
        // These must be full-screen fragment destinations; one declared as a dialog would fail the
        // type check.
        for (id in listOf(R.id.loginSelectFragment, R.id.pairingFragment, R.id.onboarding1Fragment, R.id.realtimeFragment,
                R.id.onboarding2Fragment, R.id.onboarding3Fragment, R.id.userManualFragment)) {
            assertTrue(graph.findNode(id) is FragmentNavigator.Destination)
        }
        // The sheets must be dialog destinations, shown over the screen that opened them rather
        // than replacing it.
        for (id in listOf(R.id.careStatusFragment, R.id.auraHistoryFragment, R.id.auraGuideFragment, R.id.howToUseFragment,
                R.id.infoWearingTimeFragment, R.id.infoTemperatureFragment, R.id.infoHeartRateFragment, R.id.settingsFragment)) {
            assertTrue(graph.findNode(id) is DialogFragmentNavigator.Destination)
        }
        // For each source screen, its action ids and the destination each one must lead to.
        val actions = mapOf(
            R.id.loginSelectFragment to mapOf(R.id.action_login_barcode to R.id.loginBarcodeFragment, R.id.action_login_manual to R.id.loginManualFragment),
            R.id.realtimeFragment to mapOf(R.id.open_settings to R.id.settingsFragment),
            R.id.settingsFragment to mapOf(R.id.openNavigationSettings to R.id.notificationSettingsFragment, R.id.openRegulatory to R.id.regulatoryFragment,
                R.id.openManual to R.id.userManualFragment, R.id.openDebug to R.id.debugFragment, R.id.openFirmwareDebug to R.id.firmwareDebugFragment),
            R.id.debugFragment to mapOf(R.id.open_wearing_debug to R.id.onWristDebugFragment),
            R.id.firmwareDebugFragment to mapOf(R.id.openSpo2Calibration to R.id.spo2CalibrationFragment),
        )
        for ((source, byAction) in actions) {
            for ((action, target) in byAction) {
                // A missing source node or action fails through !! rather than through the
                // assertion.
                assertEquals(target, graph.findNode(source)!!.getAction(action)!!.destinationId)
            }
        }
    }
}
