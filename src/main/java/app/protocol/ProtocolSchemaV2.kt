/*
 * Reports protocol version 2 but reads every layout property from ProtocolSchemaV1 on each access.
 * Only the version number is its own value.
 */
package app.protocol

import com.obrorix.embracebuffer.schema.ProtocolSchema

/**
 * Same layout as [ProtocolSchemaV1]; only PROTOCOL_VERSION differs.
 */
object ProtocolSchemaV2 : ProtocolSchema {

    private val _protocolVersion: UByte = 2u
    /**
     * Because every getter below forwards on each read, the values always equal
     * ProtocolSchemaV1's, for example CONTENT_OFFSET 71 and MINIMUM_FILE_SIZE 99. Pointing this at
     * another schema would change all of them together.
     */
    private val delegate: ProtocolSchema = ProtocolSchemaV1

    override val PROTOCOL_VERSION: UByte get() = _protocolVersion

    /**
     * This is the same header id as ProtocolSchemaV1, so SchemaResolver.resolve separates the two
     * only by the second byte.
     */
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
