/*
 * Local store for protobuf EBF files: storeProtobuf saves the bytes with a timestamp, a major
 * number and metadata, and returns a StoredProtobufFile handle that the other methods list, count
 * or delete.
 */
package com.obrorix.healthmonitor.storage.protobuf

import app.storage.ebf.StoredProtobufFile

interface EbfFileLocalDataSource {

    suspend fun storeProtobuf(timestamp: Long, fileMajorNumber: String, file: ByteArray, metadata: Map<String, String>): StoredProtobufFile

    suspend fun getStoredProtobufFiles(): List<StoredProtobufFile>

    suspend fun getStoredProtobufFilesCount(): Int

    suspend fun deleteProtobufFile(file: StoredProtobufFile): Boolean

}
