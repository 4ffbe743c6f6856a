/*
 * Generic base exposing a read-only values list that subclasses must supply.
 */
package com.obrorix.raldenix.data.model

abstract class ListValues<T> {
    abstract val values: List<T>
}
