package com.obrorix.embracebuffer.schema

/**
 * Represents the protocol schema configuration.
 * This interface defines the structure and metadata for the data protocol.
 */
interface ProtocolSchema {
    /**
     * Declared as UByte so a version compares as an unsigned value from 0 to 255.
     */
    val PROTOCOL_VERSION: UByte
    val FULL_HEADER_SIZE: Int
    val MINIMUM_FILE_SIZE: Int

    // Header related parameters
    val HEADER_OFFSET: Int
    val CONFIGURATION_OFFSET: Int
    val TS_START_OFFSET: Int
    val CONTENT_OFFSET: Int
    val FW_VER_OFFSET: Int

    // Header and footer identifiers
    val EMB_HEADER_ID: UByte
    val EMB_FOOTER_ID: UByte

    // Size definitions for different components
    val EMB_HEADER_SIZE: Int
    val EMB_FOOTER_SIZE: Int
    val CONFIGURATION_SIZE: Int
    val EMB_TS_END_SIZE: Int
    val EMB_TS_START_SIZE: Int
    val FW_VER_SIZE: Int

    // Additional data related parameters
    val EMB_DEV_CONF_SIZE: Int
    val EMB_ALGO_CONF_SIZE: Int

    // Algorithm specific configuration parameters
    val ALGO_CONFIGURATION_SIZE: Int
    val ALGO_CONFIGURATION_OFFSET: Int
}
