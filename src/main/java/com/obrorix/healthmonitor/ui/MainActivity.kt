package com.obrorix.healthmonitor.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import app.healthmonitor.logic.AppStateManager
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.logic.AppState
import com.obrorix.healthmonitor.service.ForegroundService
import com.obrorix.healthmonitor.worker.AuraEdriWorker
import com.obrorix.healthmonitor.worker.FirmwareUpgradeWorker
import com.obrorix.healthmonitor.worker.SynchronizerWorker
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.koin.android.ext.android.inject

/**
 * The launcher and only activity. It hosts the navigation graph, whose start destination is the
 * splash screen, and shows the screen each [AppState] names. Its ViewModelStore holds the
 * activity-scoped view models the fragments share (SelectDeviceViewModel).
 */
class MainActivity : AppCompatActivity() {

    private val appStateManager: AppStateManager by inject()

    private val appUpdateManager: AppUpdateManager by inject()

    private val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        appStateManager.state.observe(this) { state -> showScreen(state) }
        lifecycleScope.launch {
            appStateManager.updateState()
        }
    }

    private fun showScreen(state: AppState) {
        val destination = when (state) {
            AppState.UNAUTHENTICATED -> R.id.loginSelectFragment
            AppState.PAIRING -> R.id.pairingFragment
            AppState.ONBOARDING -> R.id.onboarding1Fragment
            AppState.MAIN_SCREEN -> R.id.realtimeFragment
        }
        if (state == AppState.MAIN_SCREEN) startDeviceWork()
        val navController = navController
        if (navController.currentDestination?.id == destination) return
        // Each state starts a new stack: back from its first screen leaves the app.
        navController.navigate(
            destination, null,
            NavOptions.Builder().setPopUpTo(navController.graph.id, true).build()
        )
    }

    /**
     * With a user and a paired device: the foreground service keeps the device work running, and the
     * periodic workers sync biomarkers, fetch the daily risk and check the firmware. Logout and
     * forgetting the device stop the service and cancel the work.
     */
    private fun startDeviceWork() {
        ContextCompat.startForegroundService(this, Intent(this, ForegroundService::class.java))
        val workManager = WorkManager.getInstance(this)
        workManager.enqueueUniquePeriodicWork(
            "synchronizer", ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<SynchronizerWorker>(15, TimeUnit.MINUTES).build()
        )
        workManager.enqueueUniquePeriodicWork(
            "aura_edri", ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<AuraEdriWorker>(1, TimeUnit.HOURS).build()
        )
        workManager.enqueueUniquePeriodicWork(
            "firmware_upgrade", ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<FirmwareUpgradeWorker>(1, TimeUnit.DAYS).build()
        )
    }

    /**
     * Starts Play's immediate update flow when a newer version is available.
     */
    suspend fun checkForAppUpdate() {
        val info = appUpdateManager.appUpdateInfo.await()
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
            info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
        ) {
            appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, this, UPDATE_REQUEST_CODE)
        }
    }

    companion object {
        private const val UPDATE_REQUEST_CODE = 1001
    }
}
