/*
 * Uploads session files and archives through SessionUploadUseCase against RemoteFixture's
 * in-memory server. Some calls go to the use case directly and others go through
 * DefaultEbfFileRemoteDataSource, which wraps it with the fixture's token manager. Each test
 * checks what the server ends up holding: the bytes, the acknowledged metadata and the kind of
 * entry. The fixture belongs to each test instance and is closed after every test.
 */
package com.obrorix.upload.usecase

import android.app.Application
import app.storage.ebf.DefaultEbfFileRemoteDataSource
import app.storage.ebf.StoredProtobufFile
import com.obrorix.healthmonitor.host.RemoteFixture
import com.obrorix.healthmonitor.util.auth.runAuthenticated
import com.obrorix.upload.api.UploadServiceFactory
import com.obrorix.upload.model.ArchiveUploadRequest
import com.obrorix.upload.model.ConfirmRequest
import io.ktor.client.features.ClientRequestException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionUploadUseCaseTest {
    private val remote = RemoteFixture()
    private val service = UploadServiceFactory().getService("https://api.healthcloud.example/session-upload", remote.authTokenManager)
    private val useCase = SessionUploadUseCase(service)

    @After
    fun tearDown() = remote.close()

    private fun file(name: String, bytes: ByteArray) = File(remote.context.filesDir, name).apply { writeBytes(bytes) }

    /**
     * Declared after the use case it wraps, because property initializers run top to bottom.
     */
    private val remoteDataSource = DefaultEbfFileRemoteDataSource(useCase, remote.authTokenManager)

    private suspend fun uploadSession(file: File, metadata: Map<String, String>) =
        remoteDataSource.uploadProtobufFile(StoredProtobufFile(1_765_000_000_000, "SN-0042", file.absolutePath, metadata))

    @Test
    fun sessionFileAndArchiveAreUploadedAndTheSessionAcknowledged() = runBlocking {
        remote.loggedIn()
        val session = file("session.ebf", ByteArray(3000) { (it * 7).toByte() })

        uploadSession(session, mapOf("fw" to "1.2.3", "sequenceid" to "17"))
        // A successful upload records its time in debugInfo.
        assertTrue(remoteDataSource.debugInfo.value.lastEbfUploadTime > 0)

        val uploaded = remote.server.uploads.values.single()
        assertArrayEquals(session.readBytes(), uploaded.bytes)
        // Metadata passed with the file comes back unchanged as the acknowledgement.
        assertEquals(mapOf("fw" to "1.2.3", "sequenceid" to "17"), uploaded.acknowledged)

        val archive = file("raw-1.zip", byteArrayOf(0x50, 0x4b, 3, 4, 9, 9))
        useCase.uploadArchive(archive.name, archive.absolutePath)
        // The archive is stored as a separate entry of kind "archive" that keeps its file name.
        val stored = remote.server.uploads.values.single { it.kind == "archive" }
        assertEquals("raw-1.zip", stored.name)
        assertArrayEquals(archive.readBytes(), stored.bytes)
    }

    @Test
    fun refusedRequestsAreReportedAsErrors() = runBlocking {
        remote.loggedIn()
        // An ack for bytes the server never received is refused.
        val ack = assertThrows(ClientRequestException::class.java) {
            runBlocking { service.confirmUpload(".ebf", ConfirmRequest("bm90LXVwbG9hZGVk", emptyMap())) }
        }
        assertEquals(409, ack.response.status.value)
        // Wrong extensions and non-zip archives are refused before any request.
        assertThrows(IllegalArgumentException::class.java) {
            // The ".txt" extension is refused even though the file itself exists.
            runBlocking { useCase.uploadSessionFile("SN", file("a.ebf", byteArrayOf(1)).absolutePath, ".txt", 1, "", emptyMap(), true) }
        }
        assertThrows(Exception::class.java) { runBlocking { service.requestArchiveUpload(ArchiveUploadRequest("raw.tar", "x")) } }
        // None of the refused calls left anything on the server.
        assertTrue(remote.server.uploads.isEmpty())
    }

    @Test
    fun uploadAfterTokenExpiryRefreshesAndRetries() = runBlocking {
        remote.loggedIn()
        val session = file("late.ebf", ByteArray(100) { it.toByte() })
        // Moving the server clock forward two hours makes the current token expire.
        remote.server.advanceClock(2 * 3600)

        // With one attempt the 401 reaches the caller.
        val refused = assertThrows(ClientRequestException::class.java) {
            runBlocking { remote.authTokenManager.runAuthenticated(1) { useCase.uploadArchive("raw.zip", session.absolutePath) } }
        }
        assertEquals(401, refused.response.status.value)

        // Through the data source, the expired token is refreshed and the upload retried, so the
        // same file now goes through, and empty metadata is acknowledged as an empty map.
        uploadSession(session, emptyMap())
        assertEquals(emptyMap<String, String>(), remote.server.uploads.values.single { it.acknowledged != null }.acknowledged)
    }
}
