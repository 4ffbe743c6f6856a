/*
 * Wraps the usage server's REST endpoints for device pairings, app usage periods and timezones as
 * suspend calls. Each call builds its request through apiUrl, which attaches the auth token and
 * resolves the path against endpoint, then reads the response as text and decodes it with the
 * lenient json instance. Any failure goes through handleError, which reports a 401 to the token
 * provider, and is then rethrown to the caller.
 */
package com.obrorix.usage.data.remote

import com.obrorix.common.repositories.providers.AuthTokenProvider
import com.obrorix.usage.data.model.AppUsage
import com.obrorix.usage.data.model.DevicePairing
import com.obrorix.usage.data.model.UserTimezone

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.features.ClientRequestException
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMessageBuilder
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.takeFrom

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Implementation of [UsageService] performing the API calls against the usage server.
 */
class UsageServiceImpl(
    private val endpoint: String,
    private val authTokenProvider: AuthTokenProvider,
    engine: HttpClientEngine
) : UsageService {

    companion object {
        private const val version = ""
    }

    /**
     * Lenient parsing accepts relaxed JSON such as unquoted keys and strings; this instance only
     * decodes responses, while request bodies are encoded by the client's KotlinxSerializer.
     */
    val json: Json = Json(from = Json.Default) {
        isLenient = true
    }

    private val client = HttpClient(engine) {

        // JsonFeature encodes the objects assigned to body in the post calls.
        install(JsonFeature) {

            // register json serializers
            serializer = KotlinxSerializer()
        }
    }

    /**
     * getAuthToken is called on every request, so no token is cached in this class.
     */
    private fun HttpRequestBuilder.apiUrl(path: String) {
        header(HttpHeaders.Authorization, authTokenProvider.getAuthToken())
        header(HttpHeaders.CacheControl, "no-cache")
        url {
            takeFrom(endpoint)
            // takeFrom copies the scheme, host and path of endpoint, and the path is then appended
            // after a slash; for example, an endpoint path of "/api" with "users/5/apps" gives
            // "/api/", then version, then "users/5/apps".
            encodedPath = "$encodedPath/$version$path"
        }
    }

    /**
     * Only a ClientRequestException whose status is 401 calls onAuthFailed; any other error is
     * ignored here.
     */
    private fun handleError(e: Throwable) {
        if (e is ClientRequestException) {
            if (e.response.status.value == HttpStatusCode.Unauthorized.value) {
                authTokenProvider.onAuthFailed()
            }
        }
    }

    /**
     * Sets the Content-Type to JSON so that JsonFeature encodes the assigned body.
     */
    private fun HttpMessageBuilder.json() {
        contentType(ContentType.Application.Json)
    }

    override suspend fun getDevicePairingList(
        userId: Long,
        from: Long,
        to: Long
    ): List<DevicePairing> {
        return try {
            val responseText = client.get<HttpResponse> {
                // from and to go into the query without extra encoding, since they are Long
                // values.
                apiUrl("users/$userId/devices?from=$from&to=$to")
            }.readText()
            json.decodeFromString(
                ListSerializer(DevicePairing.serializer()),
                responseText
            )
        } catch (t: Throwable) {
            handleError(t)
            // Rethrowing after handleError means the caller still gets the original failure.
            throw t
        }
    }

    override suspend fun postAppUsagePeriod(
        userId: Long,
        usage: AppUsage
    ): AppUsage {
        return try {
            val responseText = client.post<HttpResponse> {
                apiUrl("users/$userId/apps")
                json()
                // The server's reply is decoded back into an AppUsage and returned in place of the
                // argument.
                body = usage
            }.readText()
            json.decodeFromString(
                AppUsage.serializer(),
                responseText
            )
        } catch (t: Throwable) {
            handleError(t)
            throw t
        }
    }

    override suspend fun postDevicePairing(
        userId: Long,
        pairing: DevicePairing
    ): DevicePairing {
        return try {
            val responseText = client.post<HttpResponse> {
                apiUrl("users/$userId/devices")
                json()
                // As in the other post calls, the returned pairing is the one the server sends
                // back.
                body = pairing
            }.readText()
            json.decodeFromString(
                DevicePairing.serializer(),
                responseText
            )
        } catch (t: Throwable) {
            handleError(t)
            throw t
        }
    }

    override suspend fun postTimezone(
        userId: Long,
        timezone: UserTimezone
    ): UserTimezone {
        return try {
            val responseText = client.post<HttpResponse> {
                apiUrl("users/$userId/timezones")
                json()
                body = timezone
            }.readText()
            json.decodeFromString(
                UserTimezone.serializer(),
                responseText
            )
        } catch (t: Throwable) {
            // Same path as the other calls: any 401 reaches the token provider before the error is
            // rethrown.
            handleError(t)
            throw t
        }
    }
}
