/*
 * Declares mutable session fields and a clear() operation that implementers must supply.
 */
package com.obrorix.common

interface Storage {
    var token: String?
    var refreshToken: String?
    var userId: Long?
    var deviceId: Long
    var lastUpload: Long

    fun clear()
}
