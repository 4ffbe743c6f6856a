package com.obrorix.embracebluetooth.core

/**
 * Covariant parameters let Success(x) fit any Result with x's type.
 */
sealed class Result<out Success, out Failure> {
    /** A success, storing a `Success` value. */
    data class Success<Success>(val value: Success) : Result<Success, Nothing>()

    /** A failure, storing a `Failure` value. */
    data class Failure<Error>(val reason: Error) : Result<Nothing, Error>()
}
