/*
 * List items expose an identity and content; payload returns EmptyPayload for any other item
 * unless overridden.
 */
package com.obrorix.healthmonitor.model

interface AdapterItem {

    fun id(): Any

    fun content(): Any

    fun payload(other: Any): Payloadable = Payloadable.EmptyPayload

    interface Payloadable {
        object EmptyPayload : Payloadable
    }
}
