package com.obrorix.healthmonitor.storage

import com.obrorix.common.Storage
import com.obrorix.embrace.datamodel.User
import com.obrorix.embrace.datamodel.research.Enrollment
import com.obrorix.healthmonitor.logic.device.plus.FirmwareDistributionStage

interface AppStorage : Storage {

    var onboardingPerformed: Boolean

    var appCloudId: String?

    var deviceAddress: String?
    var deviceCloudId: String?
    var deviceSerialNumber: String?

    /**
     * Takes only the address and cloud id; the serial number is not among its parameters and is
     * set through its own property.
     */
    fun saveCurrentDevice(address: String, cloudId: String)
    fun removeCurrentDevice()

    var isFirmwareUpgradeEnabled: Boolean
    var firmwareDistributionStage: FirmwareDistributionStage

    /**
     * Nullable, unlike the non-null device String properties above.
     */
    var enrollment: Enrollment?

    var user: User?

    var featureFlags: Set<String>

    /**
     * Last time (millis) the feature flags have been updated.
     */
    var lastFeatureFlagsRequest: Long

    /**
     * Dark mode
     */
    var darkMode: Boolean

    /**
     * Latest internet connection (millis)
     */
    var lastInternetConnection: Long

    /**
     * User preferences
     */
    var userPreferences: UserPreferences?

    /**
     * Flag that indicates whether the current version of the app is outdated or not
     */
    var outdated: Boolean

    /**
     * Stores the results of the latest AuraEDRI risk analysis.
     */
    var lastAuraEdriDay: String?
    var lastAuraEdriRisk: Int?

    /**
     * Stores the timestamp of the last received DSP data.
     */
    var lastDspData: Long

}
