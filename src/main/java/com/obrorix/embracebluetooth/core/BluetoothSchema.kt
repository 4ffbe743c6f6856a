package com.obrorix.embracebluetooth.core

import java.util.UUID

/*
 * You can use the BluetoothSchema like the example below to generate a schema:
 * ```
 * BluetoothSchema {
 *     listOf(
 *         Service("...") {
 *             listOf(
 *                 Characteristic("..."),
 *                 Characteristic("...", Characteristic.Option.Write),
 *             )
 *         },
 *         Service("...") {
 *             listOf(
 *                 Characteristic("..."),
 *                 Characteristic("...", Characteristic.Option.Write),
 *             )
 *         },
 *     )
 * }
 * ```
 */
class BluetoothSchema(val services: List<Service>) {

    /**
     * The block runs once, immediately, during construction and is not kept.
     */
    constructor(block: () -> List<Service>): this(block())

    /**
     * The element used to represent a Service inside a `BluetoothSchema`.
     *
     * The service stores the available characteristics and takes a UUID as reference.
     */
    class Service(uuidString: String, val characteristics: List<Characteristic>) {

        // The block is evaluated immediately, like the schema-level constructor.
        constructor(uuidString: String, block: () -> List<Characteristic>): this(uuidString, block())

        // UUID.fromString throws IllegalArgumentException on malformed text, so a bad schema fails
        // at construction.
        val uuid: UUID = UUID.fromString(uuidString)
    }

    /**
     * The element used to represent a Characteristic inside a `BluetoothSchema`.
     *
     * The characteristic takes a UUID as reference and an Option, which defaults to `Read`.
     */
    class Characteristic(uuidString: String, val option: Option = Option.Read) {

        /**
         * Same parsing rule: malformed UUID text throws here.
         */
        val uuid: UUID = UUID.fromString(uuidString)

        /**
         * The option to set to the Characteristic inside a `BluetoothSchema`.
         *
         * Defines whether the Characteristic is readable, notifiable, writable or writable without response.
         */
        enum class Option { Read, Notify, Write, WriteWithoutResponse }
    }
}
