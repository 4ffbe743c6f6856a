/*
 * Reports protocol version 3 but forwards each layout property to ProtocolSchemaV2, which in turn
 * forwards it to ProtocolSchemaV1. Each read therefore passes through two getters before it
 * reaches a stored value.
 */
package app.protocol

import com.obrorix.embracebuffer.schema.ProtocolSchema

/**
 * Same layout as [ProtocolSchemaV2]; only PROTOCOL_VERSION differs.
 */
object ProtocolSchemaV3 : ProtocolSchema {

    private val _protocolVersion: UByte = 3u
    /**
     * The values still come out as ProtocolSchemaV1's, for example FULL_HEADER_SIZE 69 and
     * HEADER_OFFSET 2. Changing ProtocolSchemaV2's delegate would also change this layout.
     */
    private val delegate: ProtocolSchema = ProtocolSchemaV2

    /**
     * SchemaResolver.resolve compares the value 3 with the second byte to pick this schema over
     * ProtocolSchemaV1 and ProtocolSchemaV2, which share its header id.
     */
    override val PROTOCOL_VERSION: UByte get() = _protocolVersion

    override val EMB_HEADER_ID: UByte get() = delegate.EMB_HEADER_ID
    override val EMB_FOOTER_ID: UByte get() = delegate.EMB_FOOTER_ID

    override val EMB_HEADER_SIZE: Int get() = delegate.EMB_HEADER_SIZE
    override val EMB_TS_START_SIZE: Int get() = delegate.EMB_TS_START_SIZE
    override val EMB_DEV_CONF_SIZE: Int get() = delegate.EMB_DEV_CONF_SIZE
    override val EMB_ALGO_CONF_SIZE: Int get() = delegate.EMB_ALGO_CONF_SIZE
    override val EMB_FOOTER_SIZE: Int get() = delegate.EMB_FOOTER_SIZE
    override val EMB_TS_END_SIZE: Int get() = delegate.EMB_TS_END_SIZE

    override val HEADER_OFFSET: Int get() = delegate.HEADER_OFFSET
    override val FW_VER_OFFSET: Int get() = delegate.FW_VER_OFFSET
    override val FW_VER_SIZE: Int get() = delegate.FW_VER_SIZE
    override val TS_START_OFFSET: Int get() = delegate.TS_START_OFFSET
    override val CONFIGURATION_OFFSET: Int get() = delegate.CONFIGURATION_OFFSET
    override val CONFIGURATION_SIZE: Int get() = delegate.CONFIGURATION_SIZE
    override val ALGO_CONFIGURATION_OFFSET: Int get() = delegate.ALGO_CONFIGURATION_OFFSET
    override val ALGO_CONFIGURATION_SIZE: Int get() = delegate.ALGO_CONFIGURATION_SIZE
    override val CONTENT_OFFSET: Int get() = delegate.CONTENT_OFFSET

    override val FULL_HEADER_SIZE: Int get() = delegate.FULL_HEADER_SIZE
    override val MINIMUM_FILE_SIZE: Int get() = delegate.MINIMUM_FILE_SIZE
}
