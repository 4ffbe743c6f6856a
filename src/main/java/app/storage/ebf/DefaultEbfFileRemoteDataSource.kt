/*
 * Uploads a stored .ebf file through SessionUploadUseCase inside retryOnUnauthorizedOnce with the
 * auth token provider, then publishes the time of the last completed upload as debug info in a
 * state flow.
 */
package app.storage.ebf

import app.aura.EbfUploadDebugInfo
import app.device.support.retryOnUnauthorizedOnce
import com.obrorix.common.repositories.providers.AuthTokenProvider
import com.obrorix.healthmonitor.model.EbfUploadDebugInfoProvider
import com.obrorix.healthmonitor.storage.protobuf.EbfFileRemoteDataSource
import com.obrorix.upload.usecase.SessionUploadUseCase
import kotlinx.coroutines.flow.MutableStateFlow

class DefaultEbfFileRemoteDataSource(
    private val sessionUploader: SessionUploadUseCase,
    private val authTokenProvider: com.obrorix.common.repositories.providers.AuthTokenProvider,
) : EbfFileRemoteDataSource, EbfUploadDebugInfoProvider {

    private val sessionState = MutableStateFlow(EbfUploadDebugInfo())
    /**
     * Exposes the same flow instance as sessionState, so collectors see each upload timestamp.
     */
    override val debugInfo: MutableStateFlow<EbfUploadDebugInfo> = sessionState

    companion object {}

    override suspend fun uploadProtobufFile(protobufFile: StoredProtobufFile) {
        retryOnUnauthorizedOnce(authTokenProvider, 3) {
            sessionUploader.uploadSessionFile(
                protobufFile.deviceSerialNumber,
                protobufFile.absolutePath,
                ".ebf",
                protobufFile.timestamp,
                "application/octet-stream",
                protobufFile.metadata,
                true,
            )
            // Runs only after uploadSessionFile returns, so a thrown upload error leaves the
            // previous debug timestamp in place.
            sessionState.value = EbfUploadDebugInfo(System.currentTimeMillis())
        }
    }
}
