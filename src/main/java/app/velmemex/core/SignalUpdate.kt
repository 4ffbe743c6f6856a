/*
 * Pairs a timestamp with one numeric value of any Number type.
 */
package app.velmemex.core

data class SignalUpdate(val timestamp: Long, val value: Number)
