package com.obrorix.embracebluetooth

import com.obrorix.embracebluetooth.core.BluetoothCommand

/**
 * The command structure used to be sent and receive communications from the lower level
 *
 * @property command the command identifier as [UByte]
 * @property responseByte the expected response code
 * @property errorByte the expected error code
 * @property bytes the command payload. It can be an empty array or a [ByteArray] of any size. This may depends on the command and the Embrace SDK and Embrace Manager implementation
 * @constructor creates the command by passing its arguments
 *
 * @throws IllegalStateException if [errorByte] is provided but [responseByte] is null
 */
class EmbraceCommand : BluetoothCommand {
    /**
     * Null means the command expects no such reply; the getters below then report 0u, so check
     * expectsResponse or expectsErrorResponse first.
     */
    private var errorByte: UByte? = null
    private var responseByte: UByte? = null

    constructor(
        command: UByte,
        responseByte: UByte? = null,
        errorByte: UByte? = null,
    ) : super(command, payload = null) {
        // An error code only makes sense next to a response code, so this is rejected before any
        // field is set.
        if (responseByte == null && errorByte != null)
            throw IllegalStateException("expectedResponse must not be nil if expectedError is provided")
        this.responseByte = responseByte
        this.errorByte = errorByte
    }

    /**
     * Same rule as above, with a payload; null bytes matches the first constructor.
     */
    constructor(
        command: UByte,
        responseByte: UByte? = null,
        errorByte: UByte? = null,
        bytes: ByteArray?,
    ) : super(command, payload = bytes) {
        if (responseByte == null && errorByte != null)
            throw IllegalStateException("expectedResponse must not be nil if expectedError is provided")
        this.responseByte = responseByte
        this.errorByte = errorByte
    }

    /**
     * Leaves both codes null, so the command expects neither a response nor an error.
     */
    private constructor(command: UByte, bytes: ByteArray?) : super(command, payload = bytes)

    /**
     * Defines if the command is expecting a valid response
     */
    override val expectsResponse: Boolean
        get() = responseByte != null

    /**
     * Defines if the command is expecting an error response
     */
    override val expectsErrorResponse: Boolean
        get() = errorByte != null

    /**
     * Defines the expected response code
     */
    override val expectedResponse: UByte
        get() = responseByte ?: 0u

    /**
     * Defines the expected error code
     */
    override val expectedErrorResponse: UByte
        get() = errorByte ?: 0u
}
