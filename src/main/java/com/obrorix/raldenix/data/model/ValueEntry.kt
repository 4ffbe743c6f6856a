/*
 * Serializable pair of a generic value and its timestamp.
 */
package com.obrorix.raldenix.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ValueEntry<T>(val timestamp: Long, val value: T)
