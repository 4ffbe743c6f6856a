/*
 * Declares a single callback that receives a Throwable, and implementations decide how to handle
 * it.
 */
package com.obrorix.common.log

interface ExceptionLogger {
    fun logException(throwable : Throwable)
}
