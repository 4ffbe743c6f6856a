/*
 * Holds EDA parameters for the device logic as a shared flow that anyone can emit into.
 */
package app.raldenix.dsp

import com.obrorix.embracebluetooth.embraceplus.EDAParameters
import com.obrorix.healthmonitor.logic.device.plus.EdaParametersProvider
import kotlinx.coroutines.flow.MutableSharedFlow

class EdaParametersSource : EdaParametersProvider {

    /**
     * With replay 1, a new collector gets the latest emitted parameters at once, but nothing
     * before the first emit.
     */
    override val edaParameters = MutableSharedFlow<EDAParameters>(replay = 1)

}
