/*
 * Builds the paged history stream and exposes the failures of whichever paging source is current.
 * Each time the Pager asks its factory for a source, a new AuraPagingSource is created and stored
 * in pagingSourceState, and failures switches to that source's failureFlow.
 */
package aura.history.paging

import androidx.paging.Pager
import androidx.paging.PagingConfig
import app.aura.edri.repository.AuraEdriRepository
import app.healthmonitor.logic.DevicePairingAgent
import com.obrorix.healthmonitor.logic.enrollment.EnrollmentAgent
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest

// A forced refresh only happens once paused and only for refresh loads
internal class PagedAuraHistoryCoordinator(
    auraEdriRepository: AuraEdriRepository,
    enrollmentAgent: EnrollmentAgent,
    devicePairingAgent: DevicePairingAgent,
) {
    /**
     * Read only when a source is created, so calling pause affects sources built afterwards, not
     * the current one.
     */
    private var paused = false
    internal fun pause() {
        paused = true
    }

    private val pagingSourceState = MutableStateFlow<AuraPagingSource?>(null)

    /**
     * With one item per page and a prefetch distance of 20, Paging keeps requesting earlier
     * windows while the viewed position is within 20 items of the end.
     */
    val pagingData = Pager(
        config = PagingConfig(pageSize = 1, prefetchDistance = 20),
        pagingSourceFactory = {
            AuraPagingSource(auraEdriRepository, enrollmentAgent, devicePairingAgent, refreshEnabled = paused).also {
                pagingSourceState.value = it
            }
        }
    ).flow

    /**
     * flatMapLatest stops collecting the old source's failures once a new source replaces it.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val failures = pagingSourceState.filterNotNull().flatMapLatest { it.failureFlow }
}
