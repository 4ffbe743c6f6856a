package com.obrorix.embrace.api

import com.obrorix.common.log.LogApiError
import com.obrorix.common.log.LogItem
import com.obrorix.common.log.LogMessage
import com.obrorix.embrace.datamodel.response.EmbraceApiResponse
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

/**
 * Handle exception occurring during requests.
 */
class RetrofitException private constructor(
	/** Type of exception  */
	val kind: Kind,
	message: String,
	cause: Throwable?,
	/** Log item to be reported in case of potential errors in the API.  */
	val logItem: LogItem,
	/** Error code retrieved from the response body (or the response)  */
	val errorCode: Int,
) : RuntimeException(message, cause) {

	enum class Kind {
		/** An [IOException] occurred while communicating with the server.  */
		NETWORK,

		/** A non-200 HTTP status code was received from the server.  */
		HTTP,

		/**
		 * An internal error occurred while attempting to execute a request. It is best practice to
		 * re-throw this exception so your application crashes.
		 */
		UNEXPECTED
	}

	companion object {
		/** Define a generic error response.  */
		private fun httpError(e: HttpException): RetrofitException {
			return RetrofitException(
				Kind.HTTP, "empty response",
				e,
				logItem = LogMessage("Http Error - ${e.message}"), e.code()
			)
		}

		/** Define a network error response.  */
		private fun networkError(e: IOException): RetrofitException {
			return RetrofitException(
				Kind.NETWORK, e.message ?: "",
				e,
				logItem = LogMessage("Network Error - ${e.message}"), 0
			)
		}

		/** Define an unexpected error response.  */
		private fun unexpectedError(e: Throwable): RetrofitException {
			return RetrofitException(
				Kind.UNEXPECTED, e.message ?: "",
				e,
				logItem = LogMessage("Unexpected Error - ${e.message}"), 0
			)
		}

		/**
		 * Overload for when the Response is present. The message is the status line, e.g. "404 Not
		 * Found".
		 */
		private fun httpError(
			e: Throwable,
			response: Response<*>,
			apiError: LogItem,
			errorCode: Int
		): RetrofitException {
			val message = "${response.code()} ${response.message()}"
			return RetrofitException(Kind.HTTP, message, e, apiError, errorCode)
		}

		/**
		 * Parse the API error response
		 * @param response the response to parse
		 * @return the parsed error response (EmbraceApiResponse<String>)
		 */
		@Throws(Exception::class)
		fun getErrorResponse(response: Response<*>?): EmbraceApiResponse<String>? {
			val body = response?.errorBody()
			// string() reads and closes the error body, so this can read it only once per
			// response.
			val responseBody = if (response != null && body != null) body.string() else null
			if (responseBody == null) {
				return null
			}
			// The returned string can contain multiple JSONs, the error is on the first line
			val responseBodyLines = responseBody.split("\n")
			val json = Json {
				// (non-mandatory) field or value is missing or null
				explicitNulls = true
			}
			return if (responseBodyLines.isNotEmpty()) {
				json.decodeFromString(EmbraceApiResponse.serializer(String.serializer()), responseBodyLines.first())
			} else {
				json.decodeFromString(EmbraceApiResponse.serializer(String.serializer()), responseBody)
			}
		}

		/**
		 * Processes the error response.
		 */
		fun process(throwable: Throwable): RetrofitException {
			if (throwable is HttpException) {
				val httpException = throwable as HttpException
				val response = httpException.response()
					?: return httpError(httpException)
				val uri = response.raw().request.url.toUri()
				val method = response.raw().request.method

				var errorBody: EmbraceApiResponse<String>? = null
				// Parse failures are dropped on purpose. errorCode and message then fall back to
				// the HTTP status and reason.
				try {
					errorBody = getErrorResponse(response)
				} catch (ignored: Exception) {
				}

				val path = uri.path

				// A body with errorCode 3001 yields 3001. A missing or unparsable body yields the
				// status, e.g. 401.
				val errorCode: Int = errorBody?.errorCode ?: httpException.code()
				val message = errorBody?.statusText ?: httpException.message()

				return httpError(
					throwable, response, LogApiError(errorCode, message, method, path),
					errorCode
				)
			}
			return if (throwable is IOException) {
				networkError(throwable)
			} else {
				unexpectedError(throwable)
			}
		}
	}
}
