package com.obrorix.healthmonitor

import android.app.Application
import app.di.modules.AppModule
import app.di.modules.AppModules
import app.di.modules.AuthModuleHolder
import app.di.modules.KoinModules
import app.di.modules.usageModule
import app.di.modules.viewModelModule
import com.obrorix.common.util.LoggerUtils
import com.obrorix.embracebluetooth.core.EmbraceLogger
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

class HealthMonitorApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Runs after super.onCreate so the container exists before any other app code resolves
        // dependencies.
        initDependencies()
    }

    private fun initDependencies() {
        startKoin {
            androidLogger()
            androidContext(this@HealthMonitorApplication)
            koin.loadModules(listOf(
                AppModules.getModule(),
                AuthModuleHolder.getAuthModule(),
                KoinModules.getModule(),
                usageModule,
                viewModelModule,
                AppModule.getAppModule())
            )
            // Created inside startKoin, so root-scoped definitions are available as soon as
            // startup returns.
            koin.createRootScope()
        }

        // Must follow startKoin: get() resolves from the started container and fails if called
        // earlier.
        LoggerUtils.init(
            logger = get(),
            exceptionLogger = get()
        )
        EmbraceLogger.setHandler(get())
    }
}
