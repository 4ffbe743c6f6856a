package app.device.support

import java.io.ByteArrayOutputStream

internal class ExposedByteArrayOutputStream(max: Int) : ByteArrayOutputStream(max) {
    // Exposes underlying array without copy
    override fun toByteArray(): ByteArray = buf
}
