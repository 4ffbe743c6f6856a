/*
 * A suspending contract for fetching the latest firmware description, which may be null, and for
 * downloading firmware identified by a token.
 */
package com.obrorix.firmwareupgrade.api

import com.obrorix.firmwareupgrade.model.FirmwareResponse
import com.obrorix.firmwareupgrade.model.LatestFirmwareRequest
import com.obrorix.firmwareupgrade.model.LatestFirmwareResponse

interface FirmwareDataSource {
	suspend fun getLatestFirmware(request: LatestFirmwareRequest): LatestFirmwareResponse?
	suspend fun downloadFirmware(token: String): FirmwareResponse
}
