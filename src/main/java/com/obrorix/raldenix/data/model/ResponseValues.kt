/*
 * Adds abstract Long from and to fields to ListValues for subclasses.
 */
package com.obrorix.raldenix.data.model

abstract class ResponseValues<T> : ListValues<T>() {
    abstract val from: Long
    abstract val to: Long
    abstract override val values: List<T>
}
