/*
 * Fetches firmware metadata and firmware images over HTTP with a Ktor client built from the
 * injected engine. getLatestFirmware posts a LatestFirmwareRequest as JSON to the latest-firmware
 * path under the configured endpoint, adding user-agent, authorization and no-cache headers, then
 * decodes the reply. downloadFirmware fetches raw bytes from any given URL. Both calls share one
 * client, whose response validation turns non-success statuses into exceptions before the methods
 * see them.
 */
package com.obrorix.firmwareupgrade.api

import com.obrorix.common.repositories.providers.AuthTokenProvider
import com.obrorix.common.repositories.providers.UserAgentProvider
import com.obrorix.firmwareupgrade.model.FirmwareResponse
import com.obrorix.firmwareupgrade.model.LatestFirmwareRequest
import com.obrorix.firmwareupgrade.model.LatestFirmwareResponse

import io.ktor.client.features.addDefaultResponseValidation

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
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
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.takeFrom

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

internal class FirmwareDataSourceImpl(
    private val endpoint: String,
    private val authTokenProvider: AuthTokenProvider,
    private val userAgentProvider: UserAgentProvider,
    engine: HttpClientEngine
) : FirmwareDataSource {

    companion object {
        private const val LATEST_URL = "/firmwares/latest"
    }

    /**
     * Lenient parser, so fields in the reply beyond those of LatestFirmwareResponse do not make
     * decoding fail.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    private val client = HttpClient(engine) {
        install(JsonFeature) {
            serializer = KotlinxSerializer()
        }
        addDefaultResponseValidation()
    }

    override suspend fun getLatestFirmware(
        request: LatestFirmwareRequest
    ): LatestFirmwareResponse? {
        val response = client.post<HttpResponse> {
            apiUrl(LATEST_URL)
            json()
            body = request
        }

        // A 204 reply has no body to decode, so it maps to null; other success replies are parsed
        // below.
        if (response.status == HttpStatusCode.NoContent) return null

        val body = response.readText()
        return json.decodeFromString<LatestFirmwareResponse>(body)
    }

    override suspend fun downloadFirmware(url: String): FirmwareResponse {
        // The URL is used exactly as given, without the headers that apiUrl adds.
        return FirmwareResponse(client.get<ByteArray>(url))
    }

    private fun HttpRequestBuilder.apiUrl(path: String) {
        header(HttpHeaders.UserAgent, userAgentProvider.getUserAgent())
        header(HttpHeaders.Authorization, authTokenProvider.getAuthToken())
        header(HttpHeaders.CacheControl, "no-cache")
        url {
            takeFrom(endpoint)
            encodedPath = encodedPath + path
        }
    }

    private fun HttpRequestBuilder.json() {
        contentType(ContentType.Application.Json)
    }
}
