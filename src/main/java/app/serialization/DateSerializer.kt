/*
 * Converts Date values to and from strings for kotlinx.serialization, described as a primitive
 * string. Serializing always writes the whole-second UTC pattern. Deserializing tries that
 * pattern, then a UTC pattern with milliseconds, then a month-name pattern, and returns the first
 * result that parses. Each pattern sits in its own ThreadLocal because SimpleDateFormat instances
 * are not thread-safe, so every thread reuses its own copy.
 */
package app.serialization

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DateSerializer : KSerializer<Date> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("DateSerializer", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Date {
        val input = decoder.decodeString()
        return try {
            // A parse failure falls through to the next pattern; if the last pattern also fails,
            // its exception reaches the caller.
            utcFormat.get()!!.parse(input)
        } catch (e: Exception) {
            try {
                utcMillisFormat.get()!!.parse(input)
            } catch (e: Exception) {
                localFormat.get()!!.parse(input)
            }
        }
    }

    override fun serialize(encoder: Encoder, obj: Date) {
        // Milliseconds are dropped here, so a round trip truncates a date to the second.
        encoder.encodeString(utcFormat.get()!!.format(obj))
    }

    private val utcFormat = object : ThreadLocal<DateFormat>() {
        override fun initialValue(): DateFormat {
            return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
        }
    }

    private val utcMillisFormat = object : ThreadLocal<DateFormat>() {
        override fun initialValue(): DateFormat {
            return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
        }
    }

    private val localFormat = object : ThreadLocal<DateFormat>() {
        override fun initialValue(): DateFormat {
            // This fallback pattern is also read in UTC, not the device time zone.
            return SimpleDateFormat("MMM d, yyyy HH:mm:ss", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
        }
    }
}
