/*
 * Creates a new FirmwareDataSourceImpl on each call. The endpoint is passed through
 * ServerOverride.resolve first, and the source gets an Android Ktor engine whose configuration
 * block is empty.
 */
package com.obrorix.firmwareupgrade.api

import com.obrorix.common.repositories.providers.AuthTokenProvider
import com.obrorix.common.repositories.providers.UserAgentProvider
import com.obrorix.common.util.ServerOverride
import io.ktor.client.engine.android.Android

class FirmwareDataSourceFactory {
	fun getDataSource(
		endpoint: String,
		authTokenProvider: AuthTokenProvider,
		userAgentProvider: UserAgentProvider
	): FirmwareDataSource {
		return FirmwareDataSourceImpl(
			endpoint = ServerOverride.resolve(endpoint),
			authTokenProvider = authTokenProvider,
			userAgentProvider = userAgentProvider,
			engine = Android.create {
			}
		)
	}
}
