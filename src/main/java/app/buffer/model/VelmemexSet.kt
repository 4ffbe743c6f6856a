package app.buffer.model

/**
 * Keeps the enabled-velmemex byte as is, and equality compares that raw value.
 */
data class VelmemexSet(
    val rawValue: UByte
) {
    companion object {
        val DEFAULT = VelmemexSet(1u)
    }
}
