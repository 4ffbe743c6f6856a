/*
 * Minimal error contract exposing the optional exception behind it.
 */
package com.obrorix.common.repositories

interface Error {
    val cause: Exception?
}
