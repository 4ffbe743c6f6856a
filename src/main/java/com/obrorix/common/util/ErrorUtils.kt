package com.obrorix.common.util

import com.obrorix.embrace.datamodel.response.EmbraceApiResponse
import java.io.IOException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import retrofit2.Response

class ErrorUtils {

    companion object {

        /**
         * Parse an API error response and returns it
         * @param response errored response from api
         * @return [EmbraceApiResponse] object, or an empty one if there is no error body
         * @throws IOException if reading the errored response body fails
         */
        @JvmStatic
        @Throws(IOException::class)
        fun parseError(response: Response<*>): EmbraceApiResponse<String> {
            // string() consumes the error body, so it can be read only once.
            val json = response.errorBody()?.string()
                ?: return EmbraceApiResponse("", "", "", 0)
            return Json { ignoreUnknownKeys = true }
                .decodeFromString(EmbraceApiResponse.serializer(String.serializer()), json)
        }

        /**
         * Check if code corresponds to a type of error that should end the user session
         * @param errorCode received code error
         * @return whether code should lead to login
         */
        @JvmStatic
        fun shouldLogin(errorCode: Int): Boolean {
            // Only these four codes return true; all others return false.
            return when (errorCode) {
                3001,
                3007,
                3999,
                3998 -> true
                else -> false
            }
        }
    }
}
