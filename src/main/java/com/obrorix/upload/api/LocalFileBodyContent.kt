/*
 * Wraps a file path as Ktor outgoing content, so a request body sends that file with the given
 * content type.
 */
package com.obrorix.upload.api

import io.ktor.client.content.LocalFileContent
import io.ktor.http.ContentType
import io.ktor.http.content.OutgoingContent
import java.io.File

fun LocalFileBodyContent(fileAbsolutePath: String, contentType: ContentType): OutgoingContent =
    LocalFileContent(File(fileAbsolutePath), contentType)
