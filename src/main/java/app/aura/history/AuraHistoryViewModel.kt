/*
 * Exposes the Aura history as a paged list with month header rows, plus failures and a loading
 * signal as LiveData. A PagedAuraHistoryCoordinator built from the injected repository and agents
 * supplies the pages and failures and can be paused. refresh() pauses it and then emits true on
 * refreshSignal, which loading observers receive.
 */
package app.aura.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.insertSeparators
import app.aura.SeparatorItem
import app.aura.edri.repository.AuraEdriRepository
import app.flow.createDropOldestFlow
import app.healthmonitor.logic.DevicePairingAgent
import aura.history.paging.PagedAuraHistoryCoordinator
import com.obrorix.healthmonitor.logic.enrollment.EnrollmentAgent
import com.obrorix.healthmonitor.model.AdapterItem
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AuraHistoryViewModel(
  auraEdriRepository: AuraEdriRepository,
  enrollmentAgent: EnrollmentAgent,
  devicePairingAgent: DevicePairingAgent
): ViewModel() {
  private val historyRepository = PagedAuraHistoryCoordinator(
    auraEdriRepository,
    enrollmentAgent,
    devicePairingAgent
  )

  /**
   * The English locale keeps month names the same on any device, so a day of 2024-04-01 becomes
   * "April 2024".
   */
  private val monthFormatter = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)

  private val refreshSignal = createDropOldestFlow<Boolean>()
  val loading = refreshSignal.asLiveData()

  // Adds a month header before the first item and wherever the month changes
  val auraList: Flow<PagingData<AdapterItem>> = historyRepository.pagingData
    .map {
      // Separators are added to each PagingData emission, and cachedIn keeps the result in
      // viewModelScope so that new collectors reuse pages already loaded.
      it.insertSeparators { before, after ->
        when {
          // No header after the last item, and a null before means the top of the list.
          after == null -> null
          before == null -> {
            // The day must be an ISO date such as 2024-04-01; any other text makes LocalDate.parse
            // throw.
            val afterDate = LocalDate.parse(after.auraEdri.day)
            SeparatorItem(monthFormatter.format(afterDate))
          }
          else -> {
            val beforeDate = LocalDate.parse(before.auraEdri.day)
            val afterDate = LocalDate.parse(after.auraEdri.day)

            // Only the month is compared, so 2024-03-31 followed by 2024-04-01 puts "April 2024"
            // above the second item.
            if (beforeDate.month != afterDate.month) {
              SeparatorItem(monthFormatter.format(afterDate))
            } else {
              null
            }
          }
        }
      }
    }
    .cachedIn(viewModelScope)

  internal val summary = historyRepository.failures.asLiveData()

  fun refresh() {
    // The result of tryEmit is not checked.
    historyRepository.pause()
    refreshSignal.tryEmit(true)
  }
}
