/*
 * Names the single-byte codes of the device protocol: commands sent to the device, codes for the
 * firmware update exchange, and headers that open incoming data packages. Several groups reuse the
 * same byte, so a code only has meaning within the exchange it belongs to.
 */
package com.obrorix.embracebluetooth.model

/* CMD */
internal const val CMD_STATUS_UPDATE: Byte = 0x80.toByte()
/**
 * Codes above 0x7F do not fit a signed Byte literal, so they go through toByte() and wrap to
 * negative values, e.g. 0x88 becomes -120.
 */
internal const val CMD_FORMAT_MEMORY: Byte = 0x88.toByte()
internal const val CMD_GET_DEV_CONFIG: Byte = 0x89.toByte()
internal const val CMD_READ_SENS_PROFILE: Byte = 0x98.toByte()
internal const val CMD_WRITE_SENS_PROFILE: Byte = 0x97.toByte()
internal const val CMD_SW_RESET: Byte = 0xFE.toByte()
internal const val CMD_SWITCH_OFF: Byte = 0xFD.toByte()

internal const val CMD_WRITE_SERIAL: Byte = 0xF0.toByte()
internal const val CMD_WRITE_EDA_CALIB: Byte = 0xF1.toByte()
/**
 * The type is inferred as Byte from toByte(), the same as the explicitly typed constants above.
 */
internal const val CMD_EXE_EDA_CHARACTERIZATION = 0x8C.toByte()
internal const val CMD_TAG_EVENT = 0x8B.toByte()
internal const val CMD_GET_EDA_PARAMS = 0x8E.toByte()
internal const val CMD_NTP_TS_SYNC = 0x8D.toByte()

// These are used in download procedure
internal const val CMD_DOWNLOAD = 0x87.toByte()
/**
 * This is the same byte as EMB_FILE_END, the header that closes a downloaded file.
 */
internal const val CMD_ACK_EMB_FILE_END = 0x0A.toByte()

internal const val CMD_SET_SENSOR_ENABLE = 0x81.toByte()
internal const val CMD_SET_DATA_MODE = 0x82.toByte()
internal const val CMD_IMU_CONF_UPDATE = 0x83.toByte()
internal const val CMD_SET_SENSOR_CONF = 0x84.toByte()
internal const val CMD_SET_PPG_SLOT_CONF = 0x85.toByte()
internal const val CMD_SET_AFE_CONF = 0x86.toByte()
internal const val CMD_RUN_SPO2_CALIB = 0x93.toByte()

// These are used in DFU
internal const val BLE_SUOTA_CMD_IN: Byte = 0x01
internal const val BLE_SUOTA_CMD_IMAGE: Byte = 0x02
internal const val BLE_SUOTA_CMD_NOTIF: Byte = 0x03

internal const val DFU_HELPER_CMD_IMG_START: Byte = 0x13
/**
 * Shares 0xFE with CMD_SW_RESET, and DFU_HELPER_CMD_REBOOT shares 0xFD with CMD_SWITCH_OFF.
 */
internal const val DFU_HELPER_CMD_IMG_END: Byte = 0xFE.toByte()
internal const val DFU_HELPER_CMD_MEM_INVAL_DEV: Byte = 0x14
internal const val DFU_HELPER_CMD_EXIT: Byte = 0xFF.toByte()
internal const val DFU_HELPER_CMD_REBOOT: Byte = 0xFD.toByte()
internal const val DFU_HELPER_CMD_GET_TOT_BYTES: Byte = 0x20
internal const val DFU_HELPER_CMD_GET_PAYLOAD_LEN: Byte = 0x21
internal const val DFU_HELPER_CMD_SET_NOTIF_LEN: Byte = 0x22

/* DATA PACKAGE HEADER */
internal const val EMB_STATUS_UPDATE: Byte = 0x01
internal const val ACK_STATUS_UPDATE: Byte = 0x01
internal const val EMB_FILE_START: Byte = 0x08
internal const val EMB_FILE_CONTENT: Byte = 0x09
internal const val EMB_FILE_END: Byte = 0x0A.toByte()
internal const val EMB_SPO2_CALIB_STATUS: Byte = 0x0D.toByte()
internal const val EMB_EDA_CHAR_DATA: Byte = 0x0B.toByte()
