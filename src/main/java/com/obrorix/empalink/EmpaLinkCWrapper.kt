/*
 * Declares the JNI entry points into the native library loaded by E4SDK's companion initializer;
 * E4SDK passes device details before connecting, session details once streaming starts, and closes
 * files when a session ends.
 */
package com.obrorix.empalink

import com.obrorix.empalink.delegate.SignalDelegate

object EmpaLinkCWrapper {
    external fun init(empHandler: SignalDelegate)

    /**
     * E4SDK passes the version numbers from DeviceInfo and always passes 0 for isInCall.
     */
    external fun setDeviceInfo(
        deviceId: String,
        deviceType: Int,
        hwVerMajor: Int,
        hwVerMinor: Int,
        fwVerMajor: Int,
        fwVerMinor: Int,
        fwVerRev: Int,
        fwVerBuild: Int,
        isInCall: Int
    )

    external fun setDeviceId(deviceId: String)

    external fun handlePacket(packet: ByteArray?, size: Int)

    /**
     * currentTime is in seconds since the epoch, and memoryDumpId receives the session manager's
     * current session id, which may be null.
     */
    external fun afterStreamingStarts(
        currentTime: Double,
        currentSessionId: String,
        memoryDumpDirectory: String,
        memoryDumpId: String?
    )

    external fun beforeStreamingStarts(sessionId: String)

    external fun closeFiles()

    external fun convertBatterySample(sample: Int)

    external fun resetCounters()

    external fun setSampleRate(sampleBvpHz: Double)

    external fun chunkZipFile(
        zipPath: String,
        segmentDurationMillis: Int,
        outputFolder: String,
        deviceId: String
    )
}
