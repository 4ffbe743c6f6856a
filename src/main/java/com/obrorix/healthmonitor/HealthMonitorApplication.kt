package com.obrorix.healthmonitor

import android.app.Application
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.healthmonitor.logic.AppStateManager
import app.di.modules.AppModules
import app.di.modules.appModule
import app.di.modules.authModule
import app.di.modules.KoinModules
import app.di.modules.usageModule
import app.di.modules.viewModelModule
import com.obrorix.common.util.LoggerUtils
import com.obrorix.embracebluetooth.core.EmbraceLogger
import com.obrorix.healthmonitor.logic.AuthTokenManager
import com.obrorix.healthmonitor.logic.NetworkTypeLogger
import com.obrorix.healthmonitor.logic.NotificationAgent
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class HealthMonitorApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Runs after super.onCreate so the container exists before any other app code resolves
        // dependencies.
        initDependencies()
    }

    private fun initDependencies() {
        startKoin {
            // Koin 2's logger at INFO fails on this Kotlin version: errors only
            androidLogger(Level.ERROR)
            androidContext(this@HealthMonitorApplication)
            koin.loadModules(listOf(
                AppModules.getModule(),
                authModule,
                KoinModules.module,
                usageModule,
                viewModelModule,
                appModule)
            )
        }

        // Must follow startKoin: get() resolves from the started container and fails if called
        // earlier.
        LoggerUtils.init(
            logger = get(),
            exceptionLogger = get()
        )
        EmbraceLogger.handler = get()

        // Network type changes go to the log for the whole process
        registerReceiver(get<NetworkTypeLogger>(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // The agent withdraws the slots marked removeOnAppInForeground when the app comes to the front
        ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_STOP) {
                get<NotificationAgent>().appInForeground = event == Lifecycle.Event.ON_START
            }
        })
        // A refused token refresh logs the user out: the state moves back to the login screens
        get<AuthTokenManager>().addCallback(object : AuthTokenManager.Callback {
            override fun onAuthenticationFailed() {
                ProcessLifecycleOwner.get().lifecycleScope.launch { get<AppStateManager>().updateState() }
            }
        })
    }
}
