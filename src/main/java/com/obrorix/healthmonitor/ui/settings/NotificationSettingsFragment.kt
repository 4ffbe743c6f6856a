/*
 * Shows five notification-category switches and keeps them in step with the stored user
 * preferences and with whether the app may post notifications at all. The switches are filled from
 * the preferences before their listeners are attached, so that each later toggle writes its flag
 * straight into that same preferences object. Each resume re-checks whether notifications can be
 * shown, then shows a warning view and disables the switches when they are blocked. A button opens
 * the system's per-app notification settings, using the extras that each Android version expects.
 */
package com.obrorix.healthmonitor.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.databinding.NotificationSettingsBinding
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.logic.NotificationAgent
import com.obrorix.healthmonitor.storage.AppStorage
import com.obrorix.healthmonitor.storage.UserPreferences
import org.koin.android.ext.android.inject

class NotificationSettingsFragment : Fragment() {

	/**
	 * Both dependencies are resolved lazily through Koin on first access, not when the fragment is
	 * constructed.
	 */
	private val storage: AppStorage by inject()
	private val notificationAgent: NotificationAgent by inject()

	/**
	 * Set in onCreateView, and every other method reads it, so none of them may run before the
	 * view is created.
	 */
	private lateinit var binding: NotificationSettingsBinding

	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?
	): View? {
		binding = NotificationSettingsBinding.inflate(inflater, container, false)
		// Ties data-binding updates to the view's lifecycle rather than to the fragment's, which
		// can outlive its view.
		binding.lifecycleOwner = viewLifecycleOwner
		setupToolbar()
		// This must stay before bindListeners, because setting isChecked with the listeners
		// attached would fire them and write the values just read back into the preferences.
		bindPreferences()
		bindListeners()
		return binding.root
	}

	private fun setupToolbar() {
		val toolbar = binding.toolbar
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
		toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
	}

	override fun onResume() {
		super.onResume()
		// Checked on every resume so the screen updates after the user returns from the system
		// settings screen opened below.
		binding.disabledCount.visibility =
				if (notificationAgent.canShowNotifications()) View.GONE else View.VISIBLE
		binding.batterySwitch.isEnabled = notificationAgent.canShowNotifications()
		binding.disconnectionSwitch.isEnabled = notificationAgent.canShowNotifications()
		binding.internetSwitch.isEnabled = notificationAgent.canShowNotifications()
		binding.offWristSwitch.isEnabled = notificationAgent.canShowNotifications()
		binding.updateSwitch.isEnabled = notificationAgent.canShowNotifications()
	}

	private fun bindPreferences() {
		// With no stored preferences, the switches keep their layout defaults.
		val userPreferences = storage.userPreferences ?: return
		binding.batterySwitch.isChecked = userPreferences.batteryNotificationEnabled
		binding.disconnectionSwitch.isChecked = userPreferences.disconnectionNotificationEnabled
		binding.internetSwitch.isChecked = userPreferences.internetNotificationEnabled
		binding.offWristSwitch.isChecked = userPreferences.offWristNotificationEnabled
		binding.updateSwitch.isChecked = userPreferences.updateNotificationEnabled
	}

	private fun bindListeners() {
		// Every listener captures this same preferences instance. If it is null, no switch saves
		// changes and the settings button gets no handler either.
		val prefs = storage.userPreferences ?: return
		binding.batterySwitch.setOnCheckedChangeListener { button, enabled ->
			setBatteryNotification(prefs, button, enabled)
		}
		binding.disconnectionSwitch.setOnCheckedChangeListener { button, enabled ->
			setDisconnectionNotification(prefs, button, enabled)
		}
		binding.internetSwitch.setOnCheckedChangeListener { button, enabled ->
			setInternetNotification(prefs, button, enabled)
		}
		binding.offWristSwitch.setOnCheckedChangeListener { button, enabled ->
			setOffWristNotification(prefs, button, enabled)
		}
		binding.updateSwitch.setOnCheckedChangeListener { button, enabled ->
			setUpdateNotification(prefs, button, enabled)
		}

		binding.btnGotoSettings.setOnClickListener { openNotificationSettings(context) }
	}

	companion object {
		private fun setBatteryNotification(
				pref: UserPreferences,
				button: CompoundButton,
				enabled: Boolean
		) {
			pref.batteryNotificationEnabled = enabled
		}

		private fun setDisconnectionNotification(
				pref: UserPreferences,
				button: CompoundButton,
				enabled: Boolean
		) {
			pref.disconnectionNotificationEnabled = enabled
		}

		private fun setInternetNotification(
				pref: UserPreferences,
				button: CompoundButton,
				enabled: Boolean
		) {
			pref.internetNotificationEnabled = enabled
		}

		private fun setOffWristNotification(
				pref: UserPreferences,
				button: CompoundButton,
				enabled: Boolean
		) {
			pref.offWristNotificationEnabled = enabled
		}

		private fun setUpdateNotification(
				pref: UserPreferences,
				button: CompoundButton,
				enabled: Boolean
		) {
			pref.updateNotificationEnabled = enabled
		}

		private fun openNotificationSettings(context: Context?) {
			// Fragment.context is null once the fragment is detached, so a click at that point
			// does nothing.
			if (context == null) return
			val intent = Intent()
			// Before Android O the settings screen reads the package and uid from legacy extras
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
				// The package name alone identifies the app on Android O and later.
				intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
			} else {
				intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
				intent.putExtra("app_package", context.packageName)
				intent.putExtra("app_uid", context.applicationInfo.uid)
			}
			context.startActivity(intent)
		}
	}
}
