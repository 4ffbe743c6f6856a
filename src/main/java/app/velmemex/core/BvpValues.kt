/*
 * Pairs a start timestamp with a list of float values.
 */
package app.velmemex.core

data class BvpValues(val startTimestamp: Long,
                              val values: List<Float>)
