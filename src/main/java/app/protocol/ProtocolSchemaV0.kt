/*
 * Describes one fixed byte layout as constants. Block sizes are declared first, and each offset is
 * the previous offset plus the previous size, so changing one size shifts every later offset. The
 * public overrides only return these private values.
 */
package app.protocol

import com.obrorix.embracebuffer.schema.ProtocolSchema

object ProtocolSchemaV0 : ProtocolSchema {
    private val _protocolVersion: UByte = 0u
    /**
     * SchemaResolver.resolve returns this schema whenever its first byte equals this header id,
     * without checking the second byte.
     */
    private val _headerId: UByte = 0x48u
    private val _footerId: UByte = 0x49u

    private val _headerSize: Int = 18
    private val _timestampStartSize: Int = 24
    private val _deviceConfSize: Int = 20
    private val _algoConfSize: Int = 5
    private val _footerSize: Int = 28
    private val _timestampEndSize: Int = 24

    /**
     * Each derived value reads vals declared above it. Object properties initialize in declaration
     * order, so a derived val moved above its inputs would read 0.
     */
    private val _headerOffset: Int = 1
    /**
     * Resolves to 1 + 1 + 9 = 11, so the six firmware-version bytes cover offsets 11 to 16.
     */
    private val _fwVersionOffset: Int = _headerOffset + 1 + 9
    private val _fwVersionSize: Int = 6
    /**
     * The offsets chain as 1 + 18 = 19 for the start timestamp, 19 + 24 = 43 for the
     * configuration, 63 for the algorithm configuration and 68 for the content.
     */
    private val _timestampStartOffset: Int = _headerOffset + _headerSize
    private val _configurationOffset: Int = _timestampStartOffset + _timestampStartSize
    private val _configurationSize: Int = _deviceConfSize
    private val _algoConfigurationOffset: Int = _configurationOffset + _configurationSize
    private val _algoConfigurationSize: Int = _algoConfSize
    private val _contentOffset: Int = _algoConfigurationOffset + _algoConfigurationSize
    private val _fullHeaderSize: Int = _headerSize + _timestampStartSize + _configurationSize + _algoConfigurationSize
    /**
     * The full header is 18 + 24 + 20 + 5 = 67 bytes, and the minimum file size is 67 + 1 + 1 + 28
     * = 97. The end-timestamp size takes part in neither sum.
     */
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
