/*
 * Immutable triple of signed 16-bit values along x, y and z.
 */
package app.axes

data class Axes(val x: Short, val y: Short, val z: Short)
