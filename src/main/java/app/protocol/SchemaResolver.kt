package app.protocol

import com.obrorix.embracebuffer.schema.ProtocolSchema

object SchemaResolver {
    fun resolve(header0: Byte, header1: Byte): ProtocolSchema? {
        // Unsigned, so the bytes compare equal to the UByte schema constants.
        val h0 = header0.toUByte()
        val h1 = header1.toUByte()
        return when {
            // V0 is recognised by its header id alone; later versions by header id and protocol version
            h0 == ProtocolSchemaV0.EMB_HEADER_ID -> ProtocolSchemaV0
            // V1 to V3 share header id 0x47 and differ only in the second byte.
            Pair(h0, h1) == Pair(ProtocolSchemaV1.EMB_HEADER_ID, ProtocolSchemaV1.PROTOCOL_VERSION) -> ProtocolSchemaV1
            Pair(h0, h1) == Pair(ProtocolSchemaV2.EMB_HEADER_ID, ProtocolSchemaV2.PROTOCOL_VERSION) -> ProtocolSchemaV2
            Pair(h0, h1) == Pair(ProtocolSchemaV3.EMB_HEADER_ID, ProtocolSchemaV3.PROTOCOL_VERSION) -> ProtocolSchemaV3
            else -> null
        }
    }
}
