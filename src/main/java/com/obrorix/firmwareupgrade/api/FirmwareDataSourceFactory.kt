package com.obrorix.firmwareupgrade.api

import com.obrorix.common.repositories.providers.AuthTokenProvider
import com.obrorix.common.repositories.providers.UserAgentProvider
import f.a.a.f.l.a_2

class FirmwareDataSourceFactory {
	/**
	 * Each call creates a new FirmwareDataSourceImpl with the endpoint as its base URL.
	 */
	fun getDataSource(
		endpoint: String,
		authTokenProvider: AuthTokenProvider,
		userAgentProvider: UserAgentProvider
	): FirmwareDataSource {
		return FirmwareDataSourceImpl(
			baseUrl = endpoint,
			authTokenProvider = authTokenProvider,
			userAgentProvider = userAgentProvider,
			httpClient = a_2.create {
			}
		)
	}
}
