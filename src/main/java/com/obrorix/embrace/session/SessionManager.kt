/*
 * Suspending contract to store typed file bytes, report pending count and stored size, and upload
 * sessions.
 */
package com.obrorix.embrace.session

interface SessionManager {
    suspend fun insertEmbFile(
        fileType: Int,
        content: ByteArray
    )
    suspend fun countPendingSessions(): Int
    suspend fun getStoredSessionSize(): Long
    suspend fun uploadPendingSessions()
}
