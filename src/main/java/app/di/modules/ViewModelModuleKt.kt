/*
 * Registers the app's screen view models with Koin so that each screen can get one with its
 * dependencies already filled in. Every definition here is a lambda that runs only when that view
 * model is requested. Each get<T>() inside it looks up a T from the other modules loaded into the
 * same Koin instance. If no module supplies that type, the failure shows up at that request, not
 * at startup.
 */
package app.di.modules

import android.app.Application
import app.aura.edri.repository.AuraEdriRepository
import app.healthmonitor.logic.DevicePairingAgent
import app.raldenix.dsp.EmbFilesManager
import app.featureflag.FeatureFlagAgent
import app.device.support.StringResolver
import app.ui.debug.DebugViewModel
import app.ui.debug.FirmwareDebugViewModel
import app.device.type.DeviceTypeViewModel
import app.aura.history.AuraHistoryViewModel
import app.ui.login.LoginViewModelImpl
import app.realtime.RealtimeViewModel
import app.ui.selectdevice.SelectDeviceViewModel
import app.ui.settings.SettingsViewModel
import ui.spo2.Spo2CalibrationViewModel
import com.obrorix.android.tool.TokenManager
import com.obrorix.raldenix.data.local.RaldenixRepository
import com.obrorix.biomarkerscore.RaldenixProcessor
import com.obrorix.embrace.api.EmbraceApi
import com.obrorix.healthmonitor.DispatcherProvider
import com.obrorix.healthmonitor.logic.AppUpdateWatchdog
import com.obrorix.healthmonitor.logic.NotificationAgent
import com.obrorix.healthmonitor.logic.device.DeviceManager
import com.obrorix.healthmonitor.logic.device.DeviceScanner
import com.obrorix.healthmonitor.logic.device.plus.FirmwareUpgradeProvider
import com.obrorix.healthmonitor.logic.enrollment.EnrollmentAgent
import com.obrorix.healthmonitor.logic.featureflag.FeatureFlagManager
import com.obrorix.healthmonitor.logic.time.TimestampAgent
import com.obrorix.healthmonitor.model.EbfUploadDebugInfoProvider
import com.obrorix.healthmonitor.storage.AppStorage
import com.obrorix.healthmonitor.storage.protobuf.EbfFileLocalDataSource
import com.obrorix.healthmonitor.ui.login.LoginViewModel
import com.obrorix.healthmonitor.ui.pairing.PairingViewModel
import com.obrorix.healthmonitor.ui.settings.UserManualViewModel
import com.obrorix.healthmonitor.utils.BluetoothAdapterMonitor
import com.obrorix.healthmonitor.utils.BluetoothStatusProvider
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * This module holds only declarations. It must be loaded together with the modules that provide
 * the repositories, managers and providers, or the lookups below cannot resolve.
 */
val viewModelModule = module {
    viewModel {
        AuraHistoryViewModel(
            get<AuraEdriRepository>(),
            get<EnrollmentAgent>(),
            get<DevicePairingAgent>(),
        )
    }
    viewModel {
        // These nine arguments are positional, so their order must follow the constructor's
        // parameters, and any change to that constructor needs a matching change here.
        DebugViewModel(
            get<RaldenixRepository>(),
            get<AppStorage>(),
            get<DeviceManager>(),
            get<TimestampAgent>(),
            get<FeatureFlagManager>(),
            get<EbfUploadDebugInfoProvider>(),
            get<EbfFileLocalDataSource>(),
            get<EmbFilesManager>(),
            get<Application>(),
        )
    }
    // The explicit type argument registers this definition under LoginViewModel, so callers ask
    // for the interface and receive LoginViewModelImpl. The named arguments keep this wiring
    // independent of parameter order.
    viewModel<LoginViewModel> {
        LoginViewModelImpl(
            embraceApiInterface = get<EmbraceApi>(),
            appStorage = get<AppStorage>(),
            tokenManager = get<TokenManager>(),
            bluetoothStatusProvider = get<BluetoothStatusProvider>(),
            featureFlagAgent = get<FeatureFlagAgent>(),
            featureFlagManager = get<FeatureFlagManager>(),
        )
    }

    viewModel { PairingViewModel(get<FeatureFlagManager>()) }
    viewModel {
        // With twelve dependencies this is the largest definition here, and all of them are looked
        // up again each time a new RealtimeViewModel is created. Whether they are shared instances
        // depends on how their own modules declare them.
        RealtimeViewModel(
            get<DeviceManager>(),
            get<RaldenixRepository>(),
            get<StringResolver>(),
            get<AppStorage>(),
            get<TimestampAgent>(),
            get<NotificationAgent>(),
            get<RaldenixProcessor>(),
            get<BluetoothAdapterMonitor>(),
            get<DispatcherProvider>(),
            get<AuraEdriRepository>(),
            get<FeatureFlagManager>(),
            get<AppUpdateWatchdog>(),
        )
    }
    // The remaining definitions each resolve one or two dependencies. FeatureFlagManager is
    // requested by several view models, so its declaration elsewhere decides whether they share
    // one instance.
    viewModel { SelectDeviceViewModel(get<DeviceScanner>()) }
    viewModel { SettingsViewModel(get<EnrollmentAgent>()) }
    viewModel { DeviceTypeViewModel(get<FeatureFlagManager>()) }
    viewModel { FirmwareDebugViewModel(get<FirmwareUpgradeProvider>(), get<DeviceManager>()) }
    viewModel { UserManualViewModel(get<FeatureFlagManager>(), get<Application>()) }
    viewModel { Spo2CalibrationViewModel(get<DeviceManager>(), get<EbfUploadDebugInfoProvider>()) }
}
