/*
 * Supplies EDA parameters as a Flow that callers collect to get updates.
 */
package com.obrorix.healthmonitor.logic.device.plus

import com.obrorix.embracebluetooth.embraceplus.EDAParameters
import kotlinx.coroutines.flow.Flow

interface EdaParametersProvider {

    val edaParameters: Flow<EDAParameters>

}
