/*
 * Turns byte lists and arrays into one joined hex string with no separators, and cuts trailing NUL
 * characters off strings.
 */
package app.buffer.model

internal fun List<Byte>.toHexString(): String =
    joinToString(separator = "") { it.toUByte().toHexString() }

internal fun ByteArray.toUnsignedHexString(): String =
    toUByteArray().joinToString(separator = "") { it.toHexString() }

internal fun String.trimTrailingNulls(): String {
    var end = length
    while (end > 0 && this[end - 1] == '\u0000') end--
    return substring(0, end)
}
