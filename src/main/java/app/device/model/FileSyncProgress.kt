package app.device.model

import androidx.lifecycle.MutableLiveData
import com.obrorix.healthmonitor.logic.device.FileSyncStatus
import kotlin.math.roundToInt
import kotlin.properties.Delegates

class FileSyncProgress: FileSyncStatus {

    companion object

    private var totalFiles = 0

    override var filesOnDevice: Int by Delegates.observable(0) { _, _, newValue ->
        // reset the total when filesOnDevice drops to 0,
        // or take a new total when at least 100 files exceed the current one
        if ((newValue >= 100 && newValue > totalFiles) || newValue == 0)
            totalFiles = newValue
        syncPercentage.postValue(computeSyncPercentage())
    }

    /**
     * Example: total 200 with 50 left gives 75. While total is 0, because fewer than 100 files
     * were ever seen, this reports 100.
     */
    private fun computeSyncPercentage() =
        ((if (totalFiles != 0) (totalFiles - filesOnDevice) * 100f / totalFiles else 100f)).roundToInt()

    override val syncPercentage = MutableLiveData(computeSyncPercentage())
}
