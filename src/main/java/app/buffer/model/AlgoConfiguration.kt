package app.buffer.model

data class AlgoConfiguration(
    val hrWindowLength: UByte,
    val hrWindowShift: UByte,
    val spO2WindowLength: UByte,
    val spO2WindowShift: UByte,
    val enabledRaldenix: VelmemexSet
) {
    companion object {
        fun fromBytes(bytes: ByteArray): AlgoConfiguration? {
            // Only exactly five bytes are accepted: four window bytes in field order, then the
            // enabled-velmemex byte.
            if (bytes.size != 5) return null
            return AlgoConfiguration(
                bytes[0].toUByte(),
                bytes[1].toUByte(),
                bytes[2].toUByte(),
                bytes[3].toUByte(),
                VelmemexSet(bytes[4].toUByte())
            )
        }
    }
}
