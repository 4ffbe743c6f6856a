/*
 * Builds the app's Koin dependency graph, binding the processor, logger, services and repositories
 * to concrete implementations. Singletons are built on first resolution and then shared, while
 * factory entries give a new object per request. Each get() resolves an argument by its expected
 * type from this graph. Both remote services use the same endpoint and token manager, and each
 * repository creates its database driver before it is constructed.
 */
package app.di.modules

import app.aura.edri.repository.AuraEdriRepository
import app.aura.edri.local.AuraEdriDatabaseDriver
import app.pelnelix.remote.AuraEdriServiceFactory
import app.healthmonitor.logic.VelmemexAgent
import app.runtime.support.logging.RaldenixLoggerAdapter
import com.obrorix.aura.data.remote.AuraEdriService
import com.obrorix.raldenix.data.local.RaldenixDatabaseDriver
import com.obrorix.raldenix.data.local.RaldenixRepository
import com.obrorix.raldenix.data.remote.RaldenixService
import com.obrorix.raldenix.data.remote.RaldenixServiceFactory
import com.obrorix.raldenix.usecase.SaveVelmemex
import com.obrorix.biomarkerscore.RaldenixContiguityWatchdog
import com.obrorix.biomarkerscore.RaldenixProcessor
import com.obrorix.biomarkerscore.RaldenixProcessorImpl
import com.obrorix.biomarkerscore.RaldenixProcessorLogger
import com.obrorix.healthmonitor.logic.AuthTokenManager
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

object KoinModules {
    val module = module {
        single<RaldenixProcessorLogger> {
            // Passes get as a function reference, so the adapter receives a lookup rather than an
            // already resolved object.
            RaldenixLoggerAdapter(::get)
        }

        // Declared as a factory, so each injection gets its own watchdog instead of a shared one.
        factory<RaldenixContiguityWatchdog> {
            RaldenixContiguityWatchdog(get())
        }

        single<RaldenixProcessor> {
            RaldenixProcessorImpl(get(), get())
        }

        single<RaldenixService> {
            // Build service with token manager
            val tokenManager: AuthTokenManager = get()
            RaldenixServiceFactory().getService(
                endpoint = "https://api.raldenix.example/raldenix-service",
                authTokenProvider = tokenManager
            )
        }

        single<RaldenixRepository> {
            // The driver is created as a side effect before the repository, and only once because
            // this definition is a single.
            RaldenixDatabaseDriver.createDriver(androidContext())
            RaldenixRepository()
        }

        // AuraEdri client/repository wiring
        single<AuraEdriService> {
            val tokenManager: AuthTokenManager = get()
            // Uses the same base path as the raldenix service.
            AuraEdriServiceFactory().create(
                endpoint = "https://api.raldenix.example/raldenix-service",
                authTokenProvider = tokenManager
            )
        }

        single<AuraEdriRepository> {
            // Same order as the raldenix repository: the driver is created first, once, on first
            // resolution.
            AuraEdriDatabaseDriver.createDriver(androidContext())
            AuraEdriRepository(get())
        }

        // A fresh use case for each request, with both arguments resolved by type.
        factory { SaveVelmemex(get(), get()) }

        // All five arguments are resolved by type on first request, and the agent is then shared.
        single { VelmemexAgent(get(), get(), get(), get(), get()) }
    }

}
