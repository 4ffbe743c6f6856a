/*
 * Gives subclasses, such as companion objects, a logger labelled with the given tag.
 */
package com.obrorix.embracebluetooth.core

abstract class EmbraceLoggerScope(tag: String) {
    internal val logger: EmbraceLogger = EmbraceLogger(tag)
}
