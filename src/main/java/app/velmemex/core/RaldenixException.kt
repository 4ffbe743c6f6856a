/*
 * A closed set of two singleton errors for invalid or empty input.
 */
package app.velmemex.core

sealed class RaldenixException : Exception() {
    object InvalidInputException : RaldenixException()
    object EmptyInputException : RaldenixException()
}
