package com.obrorix.embrace.datamodel.device

import kotlinx.serialization.Serializable

/**
 * EDA characterization
 */
@Serializable
data class EdaCharacterization (
    var edaCharacterization1: Float = 0.0f,
    var edaCharacterization2: Float = 0.0f,
    var edaCharacterization3: Float = 0.0f,
    var edaCharacterization4: Float = 0.0f,
    var edaCharacterization5: Float = 0.0f,
    var edaCharacterization6: Float = 0.0f,
    var edaCharacterization7: Float = 0.0f,
    var edaCharacterization8: Float = 0.0f,
    var edaCalibrationError0: Float = 0.0f,
    var edaCalibrationError1: Float = 0.0f
)
