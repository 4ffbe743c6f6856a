/*
 * Builds one shared Retrofit EmbraceApi on an OkHttp client, in either of two ways: one
 * createService hands 401 handling to an OkHttp Authenticator, the other to
 * TokenRefreshInterceptor. Application interceptors run in the order they are added, so
 * LoginInterceptor wraps the header interceptor and sees each login response after the headers
 * were set. Whichever createService runs first fixes instance, and later calls to either one
 * return that object and ignore their arguments.
 */
package com.obrorix.embrace.api

import com.obrorix.common.Configuration
import com.obrorix.common.Storage
import com.obrorix.common.repositories.providers.AuthTokenProvider
import com.obrorix.common.util.LoggerUtils
import com.obrorix.common.util.ServerOverride
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import java.util.Locale

/**
 * Factory of the main retrofit EmbraceApi
 */
object EmbraceApiFactory {
	/**
	 * These three headers are sent only on requests whose path contains "/login".
	 */
	private const val HEADER_APP_NAME = "X-EMP-APP-NAME"
	private const val HEADER_APP_VERSION = "X-EMP-APP-VERSION"
	private const val HEADER_APP_PLATFORM = "X-EMP-APP-PLATFORM"

	/**
	 * [EmbraceApi] getter.
	 */
	var instance: EmbraceApi? = null
		/**
		 * Only createService assigns this, so it stays null until the first createService call.
		 */
		private set

	/**
	 * The base URL goes through ServerOverride.resolve before use, and responses are decoded with
	 * explicitNulls on.
	 */
	private fun buildRetrofit(client: OkHttpClient?, configuration: Configuration): Retrofit {
		val json = Json {
			// (non-mandatory) field or value is missing or null
			explicitNulls = true
		}
		@OptIn(ExperimentalSerializationApi::class)
		return Retrofit.Builder()
			.baseUrl(ServerOverride.resolve(configuration.apiUrl))
			.addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
			.client(client)
			.build()
	}

	/**
	 * On a 401 response, OkHttp itself calls the authenticator and retries with whatever request
	 * authenticate returns.
	 */
	fun createService(storage: Storage, configuration: Configuration, authenticator: TokenAuthenticator): EmbraceApi {
		if (instance == null) {
			val loggingInterceptor = HttpLoggingInterceptor { message ->
				LoggerUtils.logInfo(message)
			}.setLevel(HttpLoggingInterceptor.Level.BASIC)
			val okHttpClient = OkHttpClient.Builder()
				.authenticator(authenticator)
				.addInterceptor(loggingInterceptor)
				.addInterceptor(LoginInterceptor(storage))
				.addInterceptor(getRequestInterceptor(configuration))
				.build()
			instance = buildRetrofit(okHttpClient, configuration).create(EmbraceApi::class.java)
		}
		return instance!!
	}

	/**
	 * Creates the interceptor for performing a request.
	 * @param configuration The configuration holding request parameters.
	 * @return The interceptor for performing a request.
	 */
	fun getRequestInterceptor(configuration: Configuration): Interceptor {
		return Interceptor { chain: Interceptor.Chain ->
			val request = chain.request()
			val builder = request.newBuilder()
			val platformVersion = "Android ${configuration.platformVersion}"
			val appName = configuration.appName
			// For example, appVersion "2.1.0" and appBuild 45 give "2.1.0 (45)". Locale.ENGLISH
			// keeps the digits ASCII whatever the device locale.
			val appVersion = String.format(
				Locale.ENGLISH,
				"%s (%d)",
				configuration.appVersion,
				configuration.appBuild
			)
			val userAgent = configuration.userAgent
			// This is a substring match on the encoded path, so "/api/login" and "/login/reset"
			// both get the app headers.
			if (chain.request().url.encodedPath.contains("/login")) {
				builder.header(HEADER_APP_NAME, appName)
				builder.header(HEADER_APP_VERSION, appVersion)
				builder.header(HEADER_APP_PLATFORM, platformVersion)
			}
			// User-Agent is set on every request, login or not.
			builder.header("User-Agent", userAgent)
			chain.proceed(builder.build())
		}
	}

	/**
	 * TokenRefreshInterceptor sits outside LoginInterceptor and the header interceptor, so its
	 * retried request still passes through both.
	 */
	fun createService(
		storage: Storage,
		configuration: Configuration,
		authTokenProvider: AuthTokenProvider,
		tokenRefresher: TokenRefresher
	): EmbraceApi {
		if (instance == null) {
			val loggingInterceptor = HttpLoggingInterceptor { message ->
				LoggerUtils.logInfo(message)
			}.setLevel(HttpLoggingInterceptor.Level.BASIC)
			val okHttpClient = OkHttpClient.Builder()
				.addInterceptor(loggingInterceptor)
				.addInterceptor(TokenRefreshInterceptor(authTokenProvider, tokenRefresher))
				.addInterceptor(LoginInterceptor(storage))
				.addInterceptor(getRequestInterceptor(configuration))
				.build()
			instance = buildRetrofit(okHttpClient, configuration).create(EmbraceApi::class.java)
		}
		return instance!!
	}
}
