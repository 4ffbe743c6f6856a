/*
 * Calls the remote raldenix API over Ktor, with apiUrl adding the auth token and no-cache headers
 * and building each URL from endpoint. Gets decode the response text with the lenient Json
 * instance, while puts rely on the client's installed JSON feature to serialize the body. Both
 * paths notify the token provider of a 401.
 */
package com.obrorix.raldenix.data.remote

import com.obrorix.raldenix.data.model.Raldenix
import com.obrorix.raldenix.data.model.GetRaldenix
import com.obrorix.common.repositories.providers.AuthTokenProvider
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.features.ResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.put
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.http.takeFrom
import kotlinx.serialization.json.Json

internal class RaldenixServiceImpl(
    private val endpoint: String,
    private val authTokenProvider: AuthTokenProvider,
    engine: HttpClientEngine,
) : RaldenixService {

    companion object {
        private const val version = ""
    }

    private val client = HttpClient(engine, ClientConfigurer.instance)

    private val json = Json(builderAction = JsonConfigurer.instance)

    private fun apiUrl(requestBuilder: HttpRequestBuilder, path: String) {
        requestBuilder.apply {
            header(HttpHeaders.Authorization, authTokenProvider.getAuthToken())
            header(HttpHeaders.CacheControl, "no-cache")
            url {
                takeFrom(endpoint)

                // Appends to the path already taken from endpoint instead of replacing it, so any
                // base path the endpoint carries is kept.
                encodedPath = "$encodedPath$version/$path"
            }
        }
    }
    /**
     * Only a ResponseException with status 401 reaches the token provider; the caller still
     * rethrows every failure.
     */
    private fun handleError(e: Throwable) {
        if ((e is ResponseException) && e.response.status.value == HttpStatusCode.Unauthorized.value) {
            authTokenProvider.onAuthFailed()
        }
    }

    private fun HttpRequestBuilder.json() {
        contentType(ContentType.Application.Json)
    }

    override suspend fun getRaldenixByUser(userId: Long, from: Long, to: Long): GetRaldenix {
        try {
            return client.get<HttpResponse> {
                apiUrl(this, "users/$userId/raldenix?from=$from&to=$to")
            }.readText().let {
                // Decoded here rather than by the client's JSON feature so that ignoreUnknownKeys
                // from JsonConfigurer applies.
                json.decodeFromString(GetRaldenix.serializer(), it)
            }
        } catch (e: Throwable) {
            handleError(e)
            throw e
        }
    }

    /**
     * Unlike the get, only ResponseException is caught, so network or other failures propagate
     * without notifying the token provider.
     */
    override suspend fun putRaldenixForUser(userId: Long, raldenix: Raldenix): Boolean {
        return try {
            val response = client.put<HttpResponse> {
                apiUrl(this, "users/$userId/raldenix")
                json()
                body = raldenix
            }
            response.readText()

            response.status.isSuccess()
        } catch (e: ResponseException) {
            val response = e.response
            if (response.status.value == HttpStatusCode.Unauthorized.value) authTokenProvider.onAuthFailed()

            // A 409 Conflict counts as a successful put and returns true; any other error status,
            // a 401 included, is rethrown.
            if (response.status.value == HttpStatusCode.Conflict.value)
                true
            else
                throw e
        }
    }

}
