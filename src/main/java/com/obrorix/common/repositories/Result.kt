/*
 * Sealed three-way outcome: Success holds data without error, Failure holds an error plus optional
 * data, Loading holds optional data and no error.
 */
package com.obrorix.common.repositories

sealed class Result<out T> {
    abstract val data: T?
    abstract val error: Error?

    class Success<out T>(
        override val data: T
    ) : Result<T>() {
        override val error: Error? = null
    }

    class Failure<out T>(
        override val error: Error,
        override val data: T?
    ) : Result<T>()

    class Loading<out T>(
        override val data: T? = null
    ) : Result<T>() {
        override val error: Error? = null
    }

}
