package com.obrorix.common.util

import java.net.URI

/**
 * The one setting that points the app's servers elsewhere: with the system property
 * "healthmonitor.server" set (e.g. "http://127.0.0.1:8080"), a base URL keeps its path and query
 * but goes to that address. Without it, every URL stays as written.
 */
object ServerOverride {
    const val PROPERTY = "healthmonitor.server"

    fun resolve(url: String): String {
        val server = System.getProperty(PROPERTY)?.trimEnd('/') ?: return url
        val uri = URI(url)
        return server + uri.rawPath.orEmpty() + (uri.rawQuery?.let { "?$it" } ?: "")
    }
}
