/*
 * Declares a Koin module that wires authentication: a token authenticator, the API service, two
 * token managers and a user-agent provider, each held as one shared instance per Koin container.
 */
package app.di.modules

import app.healthmonitor.logic.AuthTokenAuthenticator
import app.healthmonitor.logic.ConfigUserAgentProvider
import com.obrorix.android.tool.TokenManager
import com.obrorix.common.log.Logger
import com.obrorix.common.repositories.providers.AuthTokenProvider
import com.obrorix.common.repositories.providers.UserAgentProvider
import com.obrorix.embrace.api.EmbraceApi
import com.obrorix.embrace.api.EmbraceApiFactory
import com.obrorix.embrace.api.TokenAuthenticator
import com.obrorix.embrace.api.TokenRefresher
import com.obrorix.healthmonitor.logic.AuthTokenManager
import com.obrorix.healthmonitor.storage.AppStorage
import org.koin.dsl.binds
import org.koin.dsl.module

val authModule = module {
    single<TokenAuthenticator> { AuthTokenAuthenticator(get(), get<Logger>(), get<AuthTokenManager>()) }
    // Arguments other than AppStorage are resolved by Koin from the parameter types that
    // createService declares.
    single { EmbraceApiFactory.createService(get<AppStorage>(), get(), get(), get()) }
    single { TokenManager(get<AppStorage>()) }
    // EmbraceApi is passed as a lambda, so Koin resolves it only when the manager calls it, not
    // during construction; binds also exposes this one instance as AuthTokenProvider and
    // TokenRefresher.
    single {
        AuthTokenManager(
            get(),
            get<AppStorage>()
        ) { get<EmbraceApi>() }
    } binds arrayOf(AuthTokenProvider::class, TokenRefresher::class)
    single<UserAgentProvider> { ConfigUserAgentProvider(get()) }
}
