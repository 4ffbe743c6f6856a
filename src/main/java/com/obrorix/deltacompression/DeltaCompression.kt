package com.obrorix.deltacompression

object DeltaCompression {

    init {
        // This runs on first access to the object, so a missing library throws
        // UnsatisfiedLinkError there, not at app start.
        System.loadLibrary("DeltaCompression");
    }

    external fun decompressionPpgBitPacket(
            src: ByteArray,
            size: Int,
            dest: IntArray,
            last_value: Byte
    ): ByteArray

    external fun decompressionImuBitPacket(
            src: ByteArray,
            size: Int,
            input_bits: Short,
            is_mag: Short,
            armed: Short
    ): ByteArray

    /**
     * Unpacks the last [lastSamplesOffset] samples stored at the end of [bytes].
     *
     * @param lastSamplesOffset number of samples in the tail to unpack
     * @param bytes the compressed data
     * @return list of unpacked samples
     */
    fun decodeLastSamples(lastSamplesOffset: Int, bytes: ByteArray): IntArray? {
        // Start is size minus three bytes per sample. For example, 30 bytes and 4 samples start at
        // 18. Too many samples gives a negative start and null.
        return decodeDeltaCompression(bytes.size - lastSamplesOffset * 3, lastSamplesOffset, bytes)
    }

    /**
     * Unpacks 3-byte little-endian samples from [tailLastSampleIndex] to the end of [bytes].
     *
     * @param tailLastSampleIndex starting position of the samples stored in [bytes]
     * @param lastSamplesOffset number of samples that must fit after [tailLastSampleIndex]
     * @param bytes the compressed data
     * @return list of unpacked samples, or null if the range does not fit in [bytes]
     */
    fun decodeDeltaCompression(tailLastSampleIndex: Int, lastSamplesOffset: Int, bytes: ByteArray): IntArray?{

        if(tailLastSampleIndex < 0 || tailLastSampleIndex + lastSamplesOffset * 3 > bytes.size ) return null

        val result = ArrayList<Int>()
        // Every 3-byte group up to the end of bytes is read, not just lastSamplesOffset of them.
        for (i in tailLastSampleIndex until bytes.size  step 3){
            // Bytes are little-endian: 01 00 00 gives 1 and 00 00 01 gives 65536.
            val c = (bytes[i+2].toInt() and 255 shl 16) or (bytes[i+1].toInt() and 255 shl 8) or (bytes[i].toInt() and 255)
            // Only the low 20 bits are kept, and bit 19 set means negative. So 0x0FFFFF gives -1,
            // 0x080000 gives -524288, and results lie in -524288..524287.
            val cc = c and (1 shl 20) -1
            if (cc > (1 shl 19) - 1){ //received 24, implied 20
                result.add(cc-(1 shl 20))
            }
            else
                result.add(cc)
        }
        return result.toIntArray()
    }

}
