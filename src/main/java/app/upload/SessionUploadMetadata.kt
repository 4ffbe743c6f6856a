/*
 * Builds the form fields that go with a session upload. fromProtobuf turns a decoded protobuf
 * session and its upload info into string fields. toFormMap flattens those fields into a
 * key-to-value map and adds app and phone identification, taken from Build by default.
 */
package app.upload

import android.os.Build
import com.obrorix.format.protobuf.ObrorixFormatProtobuf

/**
 * Form fields sent along with an uploaded session.
 */
data class SessionUploadMetadata(
    val hwVersion: String,          // string(hwid)
    val hwSerialNumber: String,     // string(hwserialnumber)
    val fwVersion: String,          // string(fw)
    val schemaVersion: String,      // string(schemaversion)
    val timezone: String,           // string(timezone)
    val timestamp: String,          // string(timestamp)
    val userId: String,             // string(userid)
    val sequenceId: String,         // string(sequenceid)
    val lastSequenceId: String,     // string(lastsequenceid)
    val duration: String,           // string(duration)
    val previousDump: String,       // string(previousdump)

    // Session
    val sessionId: String           // string(session)
) {
    /**
     * Defaults come from Build and fixed app values, and the parameters let callers override them.
     * For example, appVersionName 3.3.7 with versionCode 21091314 gives appversion "3.3.7
     * (21091314)". Manufacturer and model are joined with a single space.
     */
    fun toFormMap(
        platformVersion: String = Build.VERSION.RELEASE,
        appVersionName: String = "3.3.7",
        versionCode: Int = 21091314,
        manufacturer: String = Build.MANUFACTURER,
        model: String = Build.MODEL
    ) = mapOf(
        "app" to "Care",
        "appplatform" to "android",
        "appplatformversion" to platformVersion,
        "appversion" to "$appVersionName ($versionCode)",
        "phonemodel" to "$manufacturer $model",

        "hwid" to hwVersion,
        "hwserialnumber" to hwSerialNumber,
        "fw" to fwVersion,
        "schemaversion" to schemaVersion,
        "timezone" to timezone,
        "timestamp" to timestamp,
        "userid" to userId,
        "sequenceid" to sequenceId,
        "lastsequenceid" to lastSequenceId,
        "userid" to userId,
        "duration" to duration,
        "previousdump" to previousDump,
        "session" to sessionId
    )

    companion object {
        fun fromProtobuf(protobuf: ObrorixFormatProtobuf.Session, protobufInfo: UploadProtobufInfo): SessionUploadMetadata {
            // Sequence IDs go through toInt and back through toUnsignedString, so values above
            // Int.MAX_VALUE still print unsigned: 4294967295u becomes -1 and then "4294967295".
            // The session ID joins the sequence ID, widened to Long without sign, with the
            // protobuf user ID. For example, 7u and user 42 give "7-42".
            return SessionUploadMetadata(
                hwVersion = ProtobufVersionFormatter.format(protobuf.hwVersion),
                hwSerialNumber = protobuf.deviceSn,
                fwVersion = ProtobufVersionFormatter.format(protobuf.fwVersion),
                schemaVersion = ProtobufVersionFormatter.format(protobuf.schemaVersion),
                timezone = "${protobuf.timezone}",
                timestamp = "${protobufInfo.timestampMillis}",
                userId = "${protobuf.userId}",
                sequenceId = Integer.toUnsignedString(protobufInfo.sequenceId.toInt()),
                lastSequenceId = Integer.toUnsignedString(protobufInfo.lastSequenceId.toInt()),
                duration = "${protobufInfo.durationMicroseconds}",
                previousDump = "${protobufInfo.timestampMillis}",
                sessionId = protobufInfo.sequenceId.toLong().toString() + "-" + protobuf.userId
            )
        }
    }
}
