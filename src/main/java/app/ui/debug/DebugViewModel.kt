/*
 * Every two seconds, while the view model lives, it reads the current user's stored entries, last
 * upload time and device connection time, then storage file counts, and posts them to LiveData for
 * the debug screen. Device and upload debug info are not polled: they come from flows turned into
 * LiveData. Each loop pass runs loadRaldenixInfo before loadFileStorageInfo, then waits.
 */
package app.ui.debug

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.aura.RaldenixInfo
import app.aura.DeviceManagerDebugInfo
import app.aura.EbfUploadDebugInfo
import app.aura.FileStorageDebugInfo
import app.raldenix.dsp.EmbFilesManager
import com.obrorix.raldenix.data.local.RaldenixRepository
import com.obrorix.raldenix.data.model.VelmemexInstant
import com.obrorix.raldenix.data.model.VelmemexType
import com.obrorix.healthmonitor.logic.device.DeviceManager
import com.obrorix.healthmonitor.logic.featureflag.FeatureFlagManager
import com.obrorix.healthmonitor.logic.time.TimestampAgent
import com.obrorix.healthmonitor.model.EbfUploadDebugInfoProvider
import com.obrorix.healthmonitor.storage.AppStorage
import com.obrorix.healthmonitor.storage.protobuf.EbfFileLocalDataSource
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DebugViewModel(
  private val raldenixRepository: RaldenixRepository,
  private val appStorage: AppStorage,
  private val deviceManager: DeviceManager,
  private val timestampAgent: TimestampAgent,
  private val featureFlagManager: FeatureFlagManager,
  private val ebfUploadDebugInfoProvider: EbfUploadDebugInfoProvider,
  private val ebfFileLocalDataSource: EbfFileLocalDataSource,
  private val embFilesManager: EmbFilesManager,
  application: Application
) : AndroidViewModel(application) {
  private val mutableConnectionTime = MutableLiveData<Long>()
  val connectionTime: LiveData<Long> = mutableConnectionTime
  private val mutableRaldenixInfo = MutableLiveData<RaldenixInfo>()
  val raldenixInfo: LiveData<RaldenixInfo> = mutableRaldenixInfo
  /**
   * asLiveData collects the flow only while this LiveData has active observers.
   */
  val deviceDebugInfo: LiveData<DeviceManagerDebugInfo> = deviceManager.debugInfo.asLiveData()
  /**
   * Starts with a default FileStorageDebugInfo, so observers get a value before the first poll
   * finishes.
   */
  private val mutableFileStorageInfo =
    MutableLiveData(FileStorageDebugInfo())
  val fileStorageInfo: LiveData<FileStorageDebugInfo> = mutableFileStorageInfo
  val ebfUploadDebugInfo: LiveData<EbfUploadDebugInfo> =  ebfUploadDebugInfoProvider.debugInfo.asLiveData()
  /**
   * Read once at construction, so a flag change later is not seen by this instance.
   */
  val raldenixFeatureEnabled: Boolean = featureFlagManager.hasFeatureEnabled("care-app-data-debug")

  companion object {
    // Two seconds, that is 2000 ms, between the end of one poll and the start of the next.
    val POLL_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(2)
  }

  init {
    // The loop stops when viewModelScope is cancelled as the view model is cleared, because
    // isActive turns false and delay is cancellable.
    viewModelScope.launch {
      while (isActive) {
        loadRaldenixInfo()
        loadFileStorageInfo()
        delay(POLL_INTERVAL_MILLIS)
      }
    }
  }

  private suspend fun loadRaldenixInfo() = withContext(Dispatchers.IO) {
    // Without a user id nothing is posted, so connectionTime and raldenixInfo keep their
    // previous values.
    val raldenixUserId = appStorage.userId ?: run {
      return@withContext
    }
    // Flattens the values of every item returned for the user into one list.
    val allRaldenix = mutableListOf<VelmemexInstant>()
    raldenixRepository.getAllVelmemexForUser(raldenixUserId).forEach { raldenix ->
      allRaldenix.addAll(raldenix.values)
    }
    val allRaldenixSorted = allRaldenix.sortedWith(TimestampComparator())
    val lastUpload = raldenixRepository.lastUploadRepository.lastUpload
    // Null when the user has no entries, which makes timestampLastVelmemex 0.
    val lastEntry = allRaldenixSorted.maxByOrNull { it.timestamp }
    // The last matching entry wins
    var lastUploadTime = 0L
    lastUpload.forEach { upload ->
      if (upload.velmemexName == VelmemexType.Velmemex.label) {
        lastUploadTime = upload.lastUpload
      }
    }
    var connectionTime = 0L
    // Elapsed time since connecting: now 10_000 and connected at 4_000 gives 6_000 ms. It stays 0
    // when connectionTime is not positive.
    if (deviceManager.connectionTime > 0) {
      connectionTime = timestampAgent.timestampInMillis - deviceManager.connectionTime
    }
    // postValue is used because this block runs on Dispatchers.IO, off the main thread.
    mutableConnectionTime.postValue(connectionTime)
    // raldenixStoredCount counts only entries whose synchronized is exactly false.
    mutableRaldenixInfo.postValue(
      RaldenixInfo(
        timestampLastVelmemex = lastEntry?.timestamp ?: 0,
        raldenixStoredCount = allRaldenixSorted.count { it.synchronized == false },
        lastVelmemexUploadTime = lastUploadTime
      )
    )
  }

  /**
   * Does not switch to Dispatchers.IO, so these three reads run in the polling coroutine's
   * context.
   */
  private suspend fun loadFileStorageInfo() {
    val embFileSequence = embFilesManager.getStoredSequenceNumber()
    val embArchives = embFilesManager.getArchivesCount()
    val ebfFilesOnCare = ebfFileLocalDataSource.getStoredProtobufFilesCount()

    mutableFileStorageInfo.postValue(
      FileStorageDebugInfo(
        embFilesOnCare = embFileSequence,
        archivesOnCare = embArchives,
        ebfOnCare = ebfFilesOnCare
      )
    )
  }
}
