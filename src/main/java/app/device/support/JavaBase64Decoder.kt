package app.device.support

import com.obrorix.healthmonitor.utils.Base64Decoder
import java.util.Base64

internal class JavaBase64Decoder : Base64Decoder {
    override fun decode(input: String): String {
        // A JWT payload is base64url: the URL decoder throws IllegalArgumentException on invalid
        // characters; bytes are read as UTF-8.
        return String(Base64.getUrlDecoder().decode(input), Charsets.UTF_8)
    }
}
