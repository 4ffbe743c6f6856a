/*
 * Takes a map of extra parameters to attach to uploads.
 */
package com.obrorix.healthmonitor.logic.device

interface DeviceUploader {

    fun setUploadExtraParams(params: Map<String, Any>)

}
