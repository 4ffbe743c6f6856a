/*
 * Describes a system event, narrowing the inherited property map to non-null values.
 */
package com.obrorix.embracebuffer

interface EmbraceSystemEvent: PropertiesConvertible {
	val identifier: UByte
	val timestamp: ULong
	val eventName: String

	override fun properties(): Map<String, Any>
}
