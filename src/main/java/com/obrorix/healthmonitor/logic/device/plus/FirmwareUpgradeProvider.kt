/*
 * Checks for the latest firmware image for a given version, region and stage name. It exposes the
 * loading state and the image it found as LiveData, and clearLatestImage removes that image.
 */
package com.obrorix.healthmonitor.logic.device.plus

import androidx.lifecycle.LiveData
import app.raldenix.dsp.FirmwareImage
import com.obrorix.embracebluetooth.model.FirmwareVersion

interface FirmwareUpgradeProvider {

    /**
     * This stage can be changed, but checkLatestFirmwareImage still takes its own stageName
     * string.
     */
    var stage: FirmwareDistributionStage

    val isLoading: LiveData<Boolean>

    val latestImage: LiveData<FirmwareImage?>

    suspend fun checkLatestFirmwareImage(
        force: Boolean,
        version: FirmwareVersion,
        region: String,
        stageName: String
    ): Boolean

    fun clearLatestImage()

}
