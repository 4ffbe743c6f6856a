/*
 * Fetches a user's Aura Edri data over HTTP with Ktor and decodes it into GetAuraEdri.
 * getAuraEdriByUser issues a GET whose headers and URL come from prepareRequest, reads the body as
 * text and parses it with the lenient json instance. Any failure passes through handleError, which
 * reports 401 responses to the shared AuthTokenProvider, and is then rethrown.
 */
package app.pelnelix.remote

import app.aura.model2.GetAuraEdri
import com.obrorix.aura.data.remote.AuraEdriService
import com.obrorix.common.repositories.providers.AuthTokenProvider
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.features.ResponseException
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.takeFrom
import kotlinx.serialization.json.Json

class AuraEdriServiceImpl(
    private val endpoint: String,
    private val authTokenProvider: AuthTokenProvider,
    engine: HttpClientEngine
) : AuraEdriService {
    /**
     * Unknown keys are ignored, so extra fields in the response do not make decoding fail.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    private val httpClient = HttpClient(engine) {
        install(JsonFeature) {
            serializer = KotlinxSerializer()
        }
    }

    fun HttpRequestBuilder.prepareRequest(pathFromRoot: String) {
        // The token is read from the provider on each request, so a changed token is used without
        // rebuilding the client.
        header(HttpHeaders.Authorization, authTokenProvider.getAuthToken())
        header(HttpHeaders.CacheControl, "no-cache")

        // Replace the placeholder base URL with the configured endpoint
        url {
            takeFrom(endpoint)
            // The relative path is appended after the endpoint's own path, e.g. an endpoint path
            // "/api" with "users/5/aura/edri" gives "/api/users/5/aura/edri".
            encodedPath += "/" + pathFromRoot
        }
    }

    // Notifies the token provider when the server rejects the credentials
    fun handleError(throwable: Throwable) {
        if (throwable is ResponseException) {
            if (throwable.response.status.value == HttpStatusCode.Unauthorized.value) {
                authTokenProvider.onAuthFailed()
            }
        }
    }

    override suspend fun getAuraEdriByUser(
        userId: Long,
        fromDay: String,
        toDay: String,
        tz: Int
    ): GetAuraEdri {
        return try {
            val call = httpClient.get<HttpResponse> {
                prepareRequest("users/${userId}/aura/edri?fromDay=${fromDay}&toDay=${toDay}&tz=${tz}")
            }

            return json.decodeFromString(GetAuraEdri.serializer(), call.readText())
        } catch (ifce: Throwable) {
            // The exception is rethrown after handling, so callers still see every failure,
            // including 401s.
            handleError(ifce)
            throw ifce
        }
    }

    companion object
}
