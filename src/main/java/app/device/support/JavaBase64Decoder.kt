package app.device.support

import com.obrorix.healthmonitor.utils.Base64Decoder
import java.util.Base64

internal class JavaBase64Decoder : Base64Decoder {
    override fun decode(input: String): String {
        // The basic decoder throws IllegalArgumentException on line breaks or other invalid
        // characters; bytes are read as UTF-8.
        return String(Base64.getDecoder().decode(input), Charsets.UTF_8)
    }
}
