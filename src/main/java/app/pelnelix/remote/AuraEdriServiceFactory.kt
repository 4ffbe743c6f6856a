/*
 * Creates an AuraEdriService by building AuraEdriServiceImpl with the endpoint passed through
 * ServerOverride.resolve, the given token provider, and a new Android Ktor engine with default
 * settings.
 */
package app.pelnelix.remote

import com.obrorix.aura.data.remote.AuraEdriService
import com.obrorix.common.repositories.providers.AuthTokenProvider
import com.obrorix.common.util.ServerOverride
import io.ktor.client.engine.android.Android

class AuraEdriServiceFactory {
    fun create(
        endpoint: String,
        authTokenProvider: AuthTokenProvider
    ): AuraEdriService = AuraEdriServiceImpl(
        endpoint = ServerOverride.resolve(endpoint),
        authTokenProvider = authTokenProvider,
        engine = Android.create { }
    )
}
