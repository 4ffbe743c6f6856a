/*
 * Builds a new OkHttpClient on each call, with four-minute (240 s) connect, read and write
 * timeouts and a cookie jar that accepts every cookie.
 */
package com.obrorix.empalink.utils

import java.net.CookieManager
import java.net.CookiePolicy
import java.net.CookieStore
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionSpec
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient

object OkHttpClientFactory {
	@Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
	fun provideClient(cookieStore: CookieStore? = null): OkHttpClient {
		val client = OkHttpClient.Builder()
			.connectionSpecs(listOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS))
			.cookieJar(JavaNetCookieJar(CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL)))
			.connectTimeout(60 * 4, TimeUnit.SECONDS)
			.readTimeout(60 * 4, TimeUnit.SECONDS)
			.writeTimeout(60 * 4, TimeUnit.SECONDS)
		return client.build()
	}
}
