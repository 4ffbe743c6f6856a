/*
 * Describes the version-1 byte layout as constants, with each offset summed from the previous
 * offset and size. ProtocolSchemaV2 delegates to this layout and ProtocolSchemaV3 reaches it
 * through ProtocolSchemaV2, so any change here also changes those two layouts. Compared with
 * ProtocolSchemaV0, it differs in the header id, a 22-byte device configuration and a header
 * offset of 2.
 */
package app.protocol

import com.obrorix.embracebuffer.schema.ProtocolSchema

object ProtocolSchemaV1 : ProtocolSchema {
    private val _protocolVersion: UByte = 1u
    /**
     * ProtocolSchemaV2 and ProtocolSchemaV3 return this same header id, so SchemaResolver.resolve
     * tells the three apart only by comparing the second byte with PROTOCOL_VERSION.
     */
    private val _headerId: UByte = 0x47u
    private val _footerId: UByte = 0x49u

    private val _headerSize: Int = 18
    private val _timestampStartSize: Int = 24
    private val _deviceConfSize: Int = 22
    private val _algoConfSize: Int = 5
    private val _footerSize: Int = 28
    private val _timestampEndSize: Int = 24

    /**
     * Derived vals read the vals declared above them in initialization order. From offset 2, the
     * firmware version starts at 2 + 1 + 9 = 12, the start timestamp at 20, the configuration at
     * 44, the algorithm configuration at 44 + 22 = 66 and the content at 71.
     */
    private val _headerOffset: Int = 2
    private val _fwVersionOffset: Int = _headerOffset + 1 + 9
    private val _fwVersionSize: Int = 6
    private val _timestampStartOffset: Int = _headerOffset + _headerSize
    private val _configurationOffset: Int = _timestampStartOffset + _timestampStartSize
    private val _configurationSize: Int = _deviceConfSize
    private val _algoConfigurationOffset: Int = _configurationOffset + _configurationSize
    private val _algoConfigurationSize: Int = _algoConfSize
    private val _contentOffset: Int = _algoConfigurationOffset + _algoConfigurationSize
    /**
     * Gives 18 + 24 + 22 + 5 = 69 header bytes, and 69 + 1 + 1 + 28 = 99 as the minimum file size.
     */
    private val _fullHeaderSize: Int = _headerSize + _timestampStartSize + _configurationSize + _algoConfigurationSize
    private val _minimumFileSize: Int = _fullHeaderSize + 1 + 1 + _footerSize

    // Properties (members only)
    override val PROTOCOL_VERSION: UByte get() = _protocolVersion
    override val EMB_HEADER_ID: UByte get() = _headerId
    override val EMB_FOOTER_ID: UByte get() = _footerId

    override val EMB_HEADER_SIZE: Int get() = _headerSize
    override val EMB_TS_START_SIZE: Int get() = _timestampStartSize
    override val EMB_DEV_CONF_SIZE: Int get() = _deviceConfSize
    override val EMB_ALGO_CONF_SIZE: Int get() = _algoConfSize
    override val EMB_FOOTER_SIZE: Int get() = _footerSize
    override val EMB_TS_END_SIZE: Int get() = _timestampEndSize

    override val HEADER_OFFSET: Int get() = _headerOffset
    override val FW_VER_OFFSET: Int get() = _fwVersionOffset
    override val FW_VER_SIZE: Int get() = _fwVersionSize
    override val TS_START_OFFSET: Int get() = _timestampStartOffset
    override val CONFIGURATION_OFFSET: Int get() = _configurationOffset
    override val CONFIGURATION_SIZE: Int get() = _configurationSize
    override val ALGO_CONFIGURATION_OFFSET: Int get() = _algoConfigurationOffset
    override val ALGO_CONFIGURATION_SIZE: Int get() = _algoConfigurationSize
    override val CONTENT_OFFSET: Int get() = _contentOffset
    override val FULL_HEADER_SIZE: Int get() = _fullHeaderSize
    override val MINIMUM_FILE_SIZE: Int get() = _minimumFileSize
}
