package app.device.support

import android.util.Base64
import com.obrorix.healthmonitor.utils.Base64Decoder

internal class AndroidBase64Decoder : Base64Decoder {
    override fun decode(input: String): String {
        // DEFAULT tolerates line breaks; bad input throws IllegalArgumentException, and bytes are
        // read as UTF-8.
        return String(Base64.decode(input, Base64.DEFAULT), Charsets.UTF_8)
    }
}
