/*
 * Turns Retrofit calls returning an EmbraceApiResponse into Resource values. getResult runs the
 * call and returns the payload on success; otherwise errorResource parses the error body and logs
 * a warning before building the failure. Exceptions are logged, and the exception type picks the
 * kind of error.
 */
package app.healthmonitor.logic

import com.obrorix.common.log.LogApiError
import com.obrorix.common.util.LoggerUtils
import com.obrorix.embrace.datamodel.response.EmbraceApiResponse
import com.obrorix.healthmonitor.logic.Resource
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.IOException
import java.net.URL

/**
 * ignoreUnknownKeys lets bodies with extra fields still decode.
 */
private val json = Json { ignoreUnknownKeys = true }

private fun parseErrorBody(errorBody : ResponseBody) : EmbraceApiResponse<String>? {
    return try {
        // The body is read as one string here, so it can be read only once.
        val msg = errorBody.string()

        val strings = msg.split("\n")
        if (strings.isNotEmpty()) { // only the first line of the body is parsed
            // For example, with "{a}\n{b}" only "{a}" is decoded.
            return json.decodeFromString(EmbraceApiResponse.serializer(String.serializer()), strings.first())
        }

        json.decodeFromString(EmbraceApiResponse.serializer(String.serializer()), msg)
    } catch (e : Exception) {
        LoggerUtils.logException(e)
        null
    }
}

suspend fun <T : Any> getResult(call : suspend () -> Response<EmbraceApiResponse<T>>) : Resource<T> {
    return try {
        val response = call()
        if (response.isSuccessful) {
            // A successful response with a null body or payload falls through to errorResource.
            response.body()?.payload?.let { body ->
                return Resource.success(body)
            }
        }

        errorResource(response.code(), response.raw().request.url.toUrl(), response.raw().request.method, response.errorBody())
    } catch (e : IOException) {
        LoggerUtils.logException(e)
        // IOException maps to errorWithDefault; any other exception maps to plain error.
        Resource.errorWithDefault(null)
    } catch (e : Exception) {
        LoggerUtils.logException(e)
        Resource.error(null)
    }
}

private fun <T : Any> errorResource(code : Int, url : URL, method : String, errorBody : ResponseBody?) : Resource<T> {
    return if (errorBody != null) {
        val errorResponse = parseErrorBody(errorBody)
        val apiError = LogApiError(code, errorResponse?.statusText ?: "", method, url.path)
        LoggerUtils.logWarning(apiError)
        // If the error body cannot be parsed, the error code falls back to 0 and the status text
        // to "".
        Resource.errorWithCode(code, errorResponse?.errorCode ?: 0, null)
    } else {
        Resource.errorWithDefault(null)
    }
}
