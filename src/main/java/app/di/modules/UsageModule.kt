/*
 * Registers the Usage subsystem's singletons with Koin: one network service, two local
 * repositories, four use cases and a pairing agent. Each registration points to a private object
 * whose invoke builds the instance and pulls its collaborators from the scope with get. Nothing is
 * built until it is first requested. Because every registration is a single, all use cases share
 * one UsageService, and both pairing use cases share one DevicePairingRepository. The order of the
 * single calls does not affect resolution, since dependencies are looked up only when an instance
 * is created.
 */
package app.di.modules

import app.healthmonitor.logic.DevicePairingAgent
import com.obrorix.healthmonitor.logic.AuthTokenManager
import com.obrorix.healthmonitor.logic.enrollment.EnrollmentAgent
import com.obrorix.usage.data.local.AppUsageRepository
import com.obrorix.usage.data.local.DevicePairingRepository
import com.obrorix.usage.data.local.SettingsFactory
import com.obrorix.usage.data.local.TimezoneRepository
import com.obrorix.usage.data.remote.UsageService
import com.obrorix.usage.data.remote.UsageServiceFactory
import com.obrorix.usage.usecase.RetrieveDevicePairing
import com.obrorix.usage.usecase.SaveAppUsagePeriod
import com.obrorix.usage.usecase.SaveDevicePairing
import com.obrorix.usage.usecase.SaveUserTimezone
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Defines the dependencies initialization module for the Usage subsystem.
 */
object UsageModule : Function1<org.koin.core.module.Module, Unit> {
    /**
     * Called with the module being declared; each single maps a type to its definition object,
     * which Koin invokes at most once and then caches.
     */
    override fun invoke(module: org.koin.core.module.Module) {
module.single<UsageService>(definition = UsageServiceDefinition)
module.single<AppUsageRepository>(definition = AppUsageRepositoryDefinition)
module.single<DevicePairingRepository>(definition = DevicePairingRepositoryDefinition)
module.single<SaveAppUsagePeriod>(definition = SaveAppUsagePeriodDefinition)
module.single<SaveDevicePairing>(definition = SaveDevicePairingDefinition)
module.single<SaveUserTimezone>(definition = SaveUserTimezoneDefinition)
module.single<RetrieveDevicePairing>(definition = RetrieveDevicePairingDefinition)
module.single<DevicePairingAgent>(definition = DevicePairingEnrollmentDefinition)
    }

    /**
     * Defines the [UsageService] instance for Usage-related network communication.
     *
     * The settings factory is initialised with the Android context before the
     * service is built by [UsageServiceFactory] with the [AuthTokenManager].
     *
     * @see UsageService
     * @see SettingsFactory.createFactory
     * @see UsageServiceFactory.getService
     */
    private object UsageServiceDefinition : Function2<Scope, DefinitionParameters, UsageService> {
        override fun invoke(_scope: Scope, _params: DefinitionParameters): UsageService {
            // Since UsageService is a single, this runs only on the first request for it;
            // androidContext fails unless the Koin application was started with an Android
            // context.
            SettingsFactory.createFactory(_scope.androidContext())
            // AuthTokenManager is not declared in this module, so it has to come from another
            // loaded module, or this get throws when the service is first resolved.
            val authTokenManager = _scope.get<AuthTokenManager>()
            return UsageServiceFactory().getService(
                "https://api.vendor.example/usage-service",
                authTokenManager
            )
        }
    }

    /**
     * Built with no arguments; as a single, the one instance is handed to SaveAppUsagePeriod.
     */
    private object AppUsageRepositoryDefinition : Function2<Scope, DefinitionParameters, AppUsageRepository> {
        override fun invoke(_scope: Scope, _params: DefinitionParameters): AppUsageRepository = AppUsageRepository()
    }

    private object DevicePairingRepositoryDefinition : Function2<Scope, DefinitionParameters,
            DevicePairingRepository> {
        /**
         * SaveDevicePairing and RetrieveDevicePairing both receive this same instance, so they
         * work against one shared repository object.
         */
        override fun invoke(_scope: Scope, _params: DefinitionParameters): DevicePairingRepository =
            DevicePairingRepository()
    }

    private object SaveAppUsagePeriodDefinition : Function2<Scope, DefinitionParameters, SaveAppUsagePeriod> {
        override fun invoke(_scope: Scope, _params: DefinitionParameters): SaveAppUsagePeriod {
            // Resolving UsageService here can trigger its first creation, including the settings
            // factory setup, if no earlier request has built it.
            val usageService = _scope.get<UsageService>()
            return SaveAppUsagePeriod(
                _scope.get<AppUsageRepository>(),
                usageService
            )
        }
    }

    private object SaveDevicePairingDefinition : Function2<Scope, DefinitionParameters, SaveDevicePairing> {
        override fun invoke(_scope: Scope, _params: DefinitionParameters): SaveDevicePairing {
            val usageService = _scope.get<UsageService>()
            return SaveDevicePairing(
                _scope.get<DevicePairingRepository>(),
                usageService
            )
        }
    }

    private object SaveUserTimezoneDefinition : Function2<Scope, DefinitionParameters, SaveUserTimezone> {
        override fun invoke(_scope: Scope, _params: DefinitionParameters): SaveUserTimezone {
            val usageService = _scope.get<UsageService>()
            // TimezoneRepository is constructed directly instead of being resolved, so no other
            // component can receive it; it is made only once because SaveUserTimezone is a single.
            return SaveUserTimezone(
                TimezoneRepository(),
                usageService
            )
        }
    }

    private object RetrieveDevicePairingDefinition : Function2<Scope, DefinitionParameters, RetrieveDevicePairing> {
        override fun invoke(_scope: Scope, _params: DefinitionParameters): RetrieveDevicePairing {
            val usageService = _scope.get<UsageService>()
            return RetrieveDevicePairing(
                _scope.get<DevicePairingRepository>(),
                usageService
            )
        }
    }

    /**
     * Defines the [DevicePairingAgent], built from [RetrieveDevicePairing] and [EnrollmentAgent].
     *
     * @see DevicePairingAgent
     * @see RetrieveDevicePairing
     * @see EnrollmentAgent
     */
    private object DevicePairingEnrollmentDefinition : Function2<Scope, DefinitionParameters, DevicePairingAgent> {
        /**
         * Resolving RetrieveDevicePairing may in turn build UsageService and
         * DevicePairingRepository on first use; EnrollmentAgent is not declared here and must be
         * supplied by another loaded module.
         */
        override fun invoke(_scope: Scope, _params: DefinitionParameters) = DevicePairingAgent(
            _scope.get<RetrieveDevicePairing>(),
            _scope.get<EnrollmentAgent>()
        )
    }

}
