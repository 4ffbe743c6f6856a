/*
 * Uploads one locally stored protobuf file, given its StoredProtobufFile handle.
 */
package com.obrorix.healthmonitor.storage.protobuf

import app.storage.ebf.StoredProtobufFile

interface EbfFileRemoteDataSource {

    suspend fun uploadProtobufFile(file: StoredProtobufFile)

}
