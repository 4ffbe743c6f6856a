/*
 * Sends upload requests to an HTTP upload service through a Ktor client. Checked extensions and
 * JSON bodies are posted to paths under the configured endpoint to request or confirm an upload,
 * and file bytes are then sent with a PUT. The confirm and request calls build their URL through
 * apiUrl, which adds the auth token and a no-cache header. uploadFile instead addresses the given
 * target directly. Upload requests return the response's checksum field and location header, while
 * a confirmation is decoded only on status 200.
 */
package com.obrorix.upload.api

import com.obrorix.common.repositories.providers.AuthTokenProvider
import com.obrorix.upload.model.ArchiveUploadRequest
import com.obrorix.upload.model.ConfirmRequest
import com.obrorix.upload.model.ConfirmResponse
import com.obrorix.upload.model.FileUploadRequest
import com.obrorix.upload.model.UploadResponse
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.features.HttpTimeout
import io.ktor.client.features.addDefaultResponseValidation
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.http.takeFrom
import kotlinx.serialization.json.jsonObject

/**
 * Upload service implementation
 *
 * @param endpoint upload service endpoint url
 * @param authTokenProvider provider of the upload service auth token
 * @param engine ktor client engine
 */
class UploadServiceImpl(
    private val endpoint: String,
    private val authTokenProvider: AuthTokenProvider,
    engine: HttpClientEngine
) : UploadService {
    /**
     * Kept separate from the client's serializer; here it decodes confirmation bodies and parses
     * the checksum field out of upload responses.
     */
    private val json = kotlinx.serialization.json.Json {
        encodeDefaults = true
    }

    private val client = HttpClient(engine) {
        install(JsonFeature) {
            serializer = KotlinxSerializer()
        }
        install(HttpTimeout) {
            requestTimeoutMillis = REQUEST_TIMEOUT_MS
            connectTimeoutMillis = REQUEST_TIMEOUT_MS
            socketTimeoutMillis = REQUEST_TIMEOUT_MS
        }
        // With default validation, responses with status 300 or above raise exceptions instead of
        // being returned to the callers below.
        addDefaultResponseValidation()
    }

    private fun HttpRequestBuilder.apiUrl(path: String) {
        header(HttpHeaders.Authorization, authTokenProvider.getAuthToken())
        header(HttpHeaders.CacheControl, "no-cache")

        url {
            takeFrom(endpoint)
            // The path is appended to the endpoint's own path rather than replacing it, so an
            // endpoint path "/api" plus "/ack" gives "/api/ack".
            this.encodedPath += path
        }
    }

    private fun HttpRequestBuilder.json() {
        contentType(ContentType.Application.Json)
    }

    private fun checkExtension(ext: String) {
        require(ext.isNotBlank()) { "Blank extension provided!" }

        // A single leading dot is stripped for the check, so ".ebf" passes as "ebf", but callers
        // still put the unstripped value into the query string.
        val e = if (ext.startsWith('.')) ext.drop(1) else ext
        require(e in supportedExtensions) { "Invalid extension: $ext" }
    }

    override suspend fun confirmUpload(ext: String, request: ConfirmRequest): ConfirmResponse? {
        checkExtension(ext)

        val confirmResponse = client.post<HttpResponse> {
            apiUrl("/ack?ext=${ext}")
            json()
            body = request
        }

        // Non-200 success codes such as 204 give null; error statuses have already thrown through
        // the default validation.
        return if (confirmResponse.status == HttpStatusCode.OK) {
            json.decodeFromString(ConfirmResponse.serializer(), confirmResponse.readText())
        } else {
            null
        }
    }

    override suspend fun requestArchiveUpload(request: ArchiveUploadRequest): UploadResponse {
        // The check is a case-sensitive suffix test, so "data.ZIP" is rejected.
        if (!request.fileName.endsWith(".zip"))
            throw Exception("${request.fileName} is not an Archive")

        val response = client.post<HttpResponse> {
            apiUrl("/debug/raw")
            json()
            body = request
        }

        val json = response.readText()
        // toString on the element keeps JSON quoting, so a string checksum abc becomes "abc" with
        // quotes, and an absent field becomes the text null.
        val checksum = this.json.parseToJsonElement(json).jsonObject["checksum"]
        // A missing location header yields an empty string rather than null.
        val location = response.headers["location"] ?: ""

        return UploadResponse(checksum.toString(), location)
    }

    override suspend fun requestUpload(ext: String, request: FileUploadRequest): UploadResponse {
        checkExtension(ext)

        val response = client.post<HttpResponse> {
            apiUrl("/upload?ext=${ext}")
            json()
            body = request
        }

        val json = response.readText()
        val checksum = this.json.parseToJsonElement(json).jsonObject["checksum"]
        val location = response.headers["location"] ?: ""

        return UploadResponse(checksum.toString(), location)
    }

    override suspend fun uploadFile(
        fileName: String,
        filePath: String,
        fileMd5: String
    ): Boolean = uploadFile(fileName, filePath, fileMd5, null)

    override suspend fun uploadFile(
        fileName: String,
        filePath: String,
        fileMd5: String,
        contentType: String?
    ): Boolean {
        // A null, blank or unparsable content type falls back to application/octet-stream.
        val parsedContentType = if (contentType.isNullOrBlank()) {
            ContentType.Application.OctetStream
        } else {
            try {
                ContentType.parse(contentType)
            } catch (e: Exception) {
                ContentType.Application.OctetStream
            }
        }

        // The target is addressed directly, without the API endpoint or auth headers
        val response = client.put<HttpResponse> {
            header("Content-MD5", fileMd5)
            // fileName is used as the whole target URL; plus signs are escaped to %2B so they are
            // not read as spaces.
            url(fileName.replace("+", "%2B"))
            body = LocalFileBodyContent(filePath, parsedContentType)
        }

        return response.status.isSuccess()
    }

    companion object {
        /**
         * 60 × 1000 = 60000 ms, shared by the request, connect and socket timeouts.
         */
        private const val REQUEST_TIMEOUT_MS = 60 * 1000L

        /**
         * Matched exactly and case-sensitively after any leading dot is removed.
         */
        private val supportedExtensions = setOf(
            "ebf",
            "sex"
        )
    }
}
