package app.upload

import com.obrorix.format.protobuf.ObrorixFormatProtobuf

/**
 * Outcome of obtaining a session protobuf; a success carries the protobuf.
 */
sealed class UploadResult {
    /**
     * Both outcomes carry info, so a failure can be reported without a protobuf.
     */
    abstract val info: UploadProtobufInfo
    data class Success(override val info: UploadProtobufInfo, val protobuf: ObrorixFormatProtobuf.Session) : UploadResult()
    data class Failure(override val info: UploadProtobufInfo) : UploadResult()
}
