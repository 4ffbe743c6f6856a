/*
 * Wraps an operation's outcome as a status plus optional data and a StatusCode. The success
 * factory leaves the error null. The error factories set ERROR with ABORTED, FAILURE, or a
 * StatusCode built from the given code and subCode.
 */
package com.obrorix.healthmonitor.logic

import app.healthmonitor.logic.StatusCode

data class Resource<out T>(
    val status: Status,
    val data: T?,
    val error: StatusCode?
) {

    companion object {

        fun <T> success(data: T?): Resource<T> =
            Resource(
                Status.SUCCESS,
                data,
                null
            )

        fun <T> error(data: T? = null): Resource<T> =
            Resource(
                Status.ERROR,
                data,
                StatusCode.ABORTED
            )

        fun <T> errorWithDefault(data: T? = null): Resource<T> =
            Resource(
                Status.ERROR,
                data,
                StatusCode.FAILURE
            )

        fun <T> errorWithCode(
            code: Int,
            subCode: Int,
            data: T? = null
        ): Resource<T> =
            Resource(
                Status.ERROR,
                data,
                StatusCode(code, subCode)
            )

    }

    /**
     * No factory here produces LOADING; it can only come from calling the constructor directly.
     */
    enum class Status {
        SUCCESS,
        ERROR,
        LOADING
    }
}
