package app.device.support

import android.util.Base64
import com.obrorix.healthmonitor.utils.Base64Decoder

internal class AndroidBase64Decoder : Base64Decoder {
    override fun decode(input: String): String {
        // A JWT payload is base64url; bad input throws IllegalArgumentException, and bytes are read
        // as UTF-8.
        return String(Base64.decode(input, Base64.URL_SAFE), Charsets.UTF_8)
    }
}
