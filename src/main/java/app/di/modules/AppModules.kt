/*
 * Declares the app's Koin dependency graph as one module, built once when AppModules is first
 * accessed and handed out by getModule. Each binding maps an interface or class to a constructor.
 * "single" bindings are created lazily on first lookup and then shared, while "factory" bindings
 * build a new object on every lookup. Constructors pull their collaborators with get(), which Koin
 * resolves by the requested type, so the order of declarations in the block does not matter, but
 * every requested type must be bound in a loaded module. Resolving the Logger also routes EmpaLog
 * output into that logger through LogLineDelegate.
 */
package app.di.modules

import android.os.Build
import app.token.KillSwitchManager
import app.dispatch.DefaultDispatcherProvider
import app.healthmonitor.logic.AppStateManager
import app.healthmonitor.logic.KillSwitchAppUpdateWatchdog
import app.healthmonitor.logic.TimezoneAgent
import app.config.remote.FirebaseRemoteConfigManager
import enrollment.model.EnrollmentAgentImpl
import app.featureflag.FeatureFlagAgent
import app.featureflag.FeatureFlagManagerImpl
import app.time.KronosTimestampAgent
import app.upload.AppStorageUserIdProvider
import app.upload.SharedPreferencesStorage
import app.device.support.AndroidBluetoothStatusProvider
import app.device.support.FirmwareImageResult
import app.device.support.LocationStatusMonitor
import app.device.support.StringResolver
import app.logging2.CompositeLogger
import app.logging2.CrashlyticsExceptionLogger
import app.logging2.LogE4Sdk
import app.logging2.RemoteLogger
import com.obrorix.common.Configuration
import com.obrorix.common.log.ExceptionLogger
import com.obrorix.common.log.Logger
import com.obrorix.common.repositories.providers.UserIdProvider
import com.obrorix.empalink.utils.EmpaLog
import com.obrorix.healthmonitor.DispatcherProvider
import com.obrorix.healthmonitor.logic.AppUpdateWatchdog
import com.obrorix.healthmonitor.logic.NetworkTypeLogger
import com.obrorix.healthmonitor.logic.NotificationAgent
import com.obrorix.healthmonitor.logic.config.RemoteConfigManager
import com.obrorix.healthmonitor.logic.enrollment.EnrollmentAgent
import com.obrorix.healthmonitor.logic.featureflag.FeatureFlagManager
import com.obrorix.healthmonitor.logic.time.TimestampAgent
import com.obrorix.healthmonitor.storage.AppStorage
import com.obrorix.healthmonitor.utils.Base64Decoder
import com.obrorix.healthmonitor.utils.BluetoothAdapterMonitor
import com.obrorix.healthmonitor.utils.BluetoothAdapterMonitorImpl
import com.obrorix.healthmonitor.utils.BluetoothStatusProvider
import com.obrorix.healthmonitor.utils.ConnectivityMonitor
import com.obrorix.healthmonitor.utils.ConnectivityMonitorImpl
import com.obrorix.healthmonitor.utils.LocationMonitor
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Dependencies provided by Koin for the app.
 */
object AppModules {
    private val module: Module = module {
        single {
            // Built once, at first resolution; deviceName and platformVersion are read at that
            // moment from the running device.
            Configuration(
                apiUrl =  "https://api.service.example/",
                webUrl = "",
                appName = "healthmonitor",
                appVersion = "3.3.7",
                appBuild = 21091314,
                deviceName = FirmwareImageResult.deviceName(),
                platformVersion = Build.VERSION.RELEASE
            )
        }
        // A factory binding, so each consumer gets its own provider over the application context.
        factory<BluetoothStatusProvider> {
            AndroidBluetoothStatusProvider(context = androidContext())
        }
        // The single shared storage: UserIdProvider, FeatureFlagManager, NotificationAgent,
        // RemoteLogger and the agents below all receive this same instance.
        single<AppStorage> {
            SharedPreferencesStorage(androidContext())
        }
        single<UserIdProvider> {
            AppStorageUserIdProvider(appStorage = get())
        }
        single<ExceptionLogger> {
            CrashlyticsExceptionLogger()
        }
        single<Logger> {
            // listOfNotNull drops the null entry, so the composite wraps only the RemoteLogger.
            // The RemoteLogger's feature flag manager and exception logger are the singletons
            // bound in this module.
            CompositeLogger(
                loggers = listOfNotNull<Logger>(
                    null,
                    RemoteLogger(
                        applicationContext = androidContext(),
                        logentriesKey = "<connection-string>",
                        appStorage = get<AppStorage>(),
                        featureFlagManager = get(),
                        exceptionLogger = get()
                    )
                )
            ) .also {
                // The delegate is installed as a side effect of creating the logger, so EmpaLog
                // lines are forwarded only after something has resolved Logger.
                EmpaLog.delegate = LogLineDelegate(logger = it)
            }
        }
        // Each lookup builds a new agent. AppStateManager is a single, so it keeps the one
        // instance it received for the life of the container.
        factory<FeatureFlagAgent> {
            FeatureFlagAgent(
                embraceApi = get(),
                appStorage = get(),
                connectivityMonitor = get()
            )
        }
        single<FeatureFlagManager> {
            FeatureFlagManagerImpl(
                appStorage = get()
            )
        }
        single {
            AppStateManager(
                appStorage = get(),
                featureFlagAgent = get(),
                enrollmentAgent = get()
            )
        }
        single {
            // Bound under the type the Play Core factory returns, with one instance per container.
            AppUpdateManagerFactory.create(androidContext())
        }
        single<TimestampAgent> {
            KronosTimestampAgent(
                context = androidContext(),
                dispatcherProvider = get()
            )
        }
        single<ConnectivityMonitor> {
            ConnectivityMonitorImpl.create(
                androidContext(),
                dispatcherProvider = get()
            )
        }
        factory<StringResolver> {
            StringResolver(androidContext())
        }
        single<BluetoothAdapterMonitor> {
            BluetoothAdapterMonitorImpl(androidContext())
        }
        single {
            NotificationAgent(
                context = androidContext(),
                appStorage = get(),
                resourceProvider = get()
            )
        }
        single {
            KillSwitchManager(
                logger = get()
            )
        }
        single<RemoteConfigManager> {
            FirebaseRemoteConfigManager()
        }

        single {
            // The cast makes Koin register this under DispatcherProvider. Without it, the binding
            // would be keyed to DefaultDispatcherProvider, and the get() calls for
            // KronosTimestampAgent and ConnectivityMonitorImpl would not find it.
            DefaultDispatcherProvider() as DispatcherProvider
        }

        single {
            TimezoneAgent(
                saveUserTimezone = get(),
                storage = get(),
                timestampAgent = get()
            )
        }
        single<LocationMonitor> {
            LocationStatusMonitor(androidContext())
        }
        factory<EnrollmentAgent> {
            // Each lookup builds a new agent with a new Base64Decoder from the factory binding
            // below. The connectivity monitor and storage it receives are the shared singletons.
            EnrollmentAgentImpl(
                tokenManager = get(),
                embraceApi = get(),
                connectivityMonitor = get(),
                appStorage = get(),
                base64Decoder = get()
            )
        }
        single { NetworkTypeLogger() }
        single<AppUpdateWatchdog> {
            // The watchdog reads the same KillSwitchManager, RemoteConfigManager and
            // FeatureFlagManager singletons as the rest of the graph.
            KillSwitchAppUpdateWatchdog(
                killSwitchManager = get(),
                remoteConfigManager = get(),
                featureFlagManager = get()
            )
        }
        factory<Base64Decoder> { Base64Decoder.create() }
    }

    /**
     * Returns the same Module instance on every call, so loading it twice hands Koin identical
     * definitions.
     */
    fun getModule(): Module = module

    /**
     * Adapts EmpaLog callbacks to the composite logger captured when the Logger singleton was
     * created.
     */
    internal class LogLineDelegate(private val logger: CompositeLogger) : EmpaLog.EmpaLogDelegate {
        /**
         * Any type not listed below is ignored, so those lines are never forwarded.
         */
        override fun logLine(tag: String, log: String, type: EmpaLog.LogMessageType) {
            // Log maps to info, Error to error and Debug to debug. Each message is wrapped in
            // LogE4Sdk, so the logger receives the SDK tag and text together.
            when(type) {
                EmpaLog.LogMessageType.kLogMessageTypeLog -> logger.i(LogE4Sdk(tag = tag, message = log))
                EmpaLog.LogMessageType.kLogMessageTypeError -> logger.e(LogE4Sdk(tag = tag, message = log))
                EmpaLog.LogMessageType.kLogMessageTypeDebug -> logger.d(LogE4Sdk(tag = tag, message = log))
                else ->{
                    // no-op
                }
            }
        }
    }
}
