package com.obrorix.embrace.api

import com.obrorix.common.Storage
import com.obrorix.common.util.StringUtils
import com.obrorix.embrace.datamodel.LoginData
import com.obrorix.embrace.datamodel.response.EmbraceApiResponse
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.IOException

/**
 * [Interceptor] responsible for managing an authenticated (login) request
 * It will persist the received token into the [storage].
 */
class LoginInterceptor(
	private val storage: Storage
) : Interceptor {

	/**
	 * A null body stores nothing. A body that fails to decode throws out of intercept, and storage
	 * is left unchanged.
	 */
	private fun storeCredentials(bodyString: String?) {
		bodyString ?: return
		val response = Json {
			// (non-mandatory) field or value is missing or null
			explicitNulls = true
		}.decodeFromString(EmbraceApiResponse.serializer(LoginData.serializer()), bodyString)
		storage.token = StringUtils.buildToken(response.payload.token)
		storage.refreshToken = StringUtils.buildToken(response.payload.refreshToken)
		// The user id falls back to 0 when the payload has no user.
		storage.userId = response.payload.user?.id ?: 0L
	}

	@Throws(IOException::class)
	override fun intercept(chain: Interceptor.Chain): Response {
		val request = chain.request()
		val response = chain.proceed(request)
		//Note we intercept only the login success calls
		if (request.url.encodedPath.contains("/login") && "POST" == request.method && response.code == 200) {
			val body: ResponseBody = response.body ?: return response
			// string() consumes the one-shot body. The response is rebuilt from the same string at
			// the return so callers can still read it.
			val bodyString = body.string()
			val type = body.contentType()
			storeCredentials(bodyString)
			return response.newBuilder().body(bodyString.toResponseBody(type)).build()
		} else {
			return response
		}
	}
}
