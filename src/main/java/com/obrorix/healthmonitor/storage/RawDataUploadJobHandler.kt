/*
 * Starts or cancels the job that uploads raw data.
 */
package com.obrorix.healthmonitor.storage

interface RawDataUploadJobHandler {

    fun scheduleJob()

    fun cancelJob()

}
