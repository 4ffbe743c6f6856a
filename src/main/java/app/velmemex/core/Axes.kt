/*
 * Holds one three-axis reading as shorts; toString prints them as plain integers.
 */
package app.velmemex.core

data class Axes(val x: Short, val y: Short, val z: Short) {
    override fun toString() = "AxesT(x=${x.toInt()}, y=${y.toInt()}, z=${z.toInt()})"
}
