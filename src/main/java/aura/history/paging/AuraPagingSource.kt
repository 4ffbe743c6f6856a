/*
 * Loads health history records backwards in time for Android Paging, in windows of up to seven
 * days. Each load picks a start day and clips the window to the latest of three days: six days
 * earlier, the first pairing date and the enrollment start. It fetches that range from the
 * repository and returns the records newest first, with the day before the window as the next key.
 * A repository failure that still carries data is shown and reported on failureFlow; one without
 * data becomes LoadResult.Error.
 */
package aura.history.paging

import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import app.aura.model.AuraEdriRecord
import app.aura.edri.repository.AuraEdriRepository
import app.aura.edri.repository.error.AuraEdriError
import app.healthmonitor.logic.DevicePairingAgent
import app.aura.AuraEdriItem
import app.flow.createDropOldestFlow
import com.obrorix.common.repositories.Result
import com.obrorix.common.util.LoggerUtils
import com.obrorix.healthmonitor.logic.enrollment.EnrollmentAgent
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.coroutines.flow.Flow

internal class AuraPagingSource(
    private val auraEdriRepository: AuraEdriRepository,
    private val enrollmentAgent: EnrollmentAgent,
    private val devicePairingAgent: DevicePairingAgent,
    private val refreshEnabled: Boolean
) : PagingSource<String, AuraEdriItem>() {

    /**
     * Receives failures from loads that still produced a page, so collectors of failureFlow learn
     * about them even though the list shows data.
     */
    private val _failureEvents = createDropOldestFlow<LoadFailure>()
    val failureFlow: Flow<LoadFailure> = _failureEvents

    /**
     * In this implementation, LoadResult.Page.prevKey is always null, meaning that the paging source can't prepend items.
     * Note that in this case LoadParams is never a Prepend type since it shouldn't be called with null prevKey. Even from initial load.
     */
    override suspend fun load(params: LoadParams<String>): LoadResult<String, AuraEdriItem> {
        try {
            val paginationKey = params.key
            // Refresh loads always restart from yesterday at the current time and ignore any key;
            // appends parse the ISO date-time string that an earlier load returned as nextKey.
            val initialDate = when {
                params is LoadParams.Refresh -> LocalDateTime.now().minusDays(1)
                paginationKey != null -> LocalDateTime.parse(paginationKey)
                else -> LocalDateTime.now().minusDays(1)
            }

            // The offset of the current system zone, in seconds, is handed to the repository with
            // the day range.
            val currentOffsetSeconds = ZonedDateTime.now().offset.totalSeconds

            // only fetch what's needed, not before the first pairing or enrollment start date
            val firstValidDate = initialDate.minusDays(6)
            val firstPairingDate = devicePairingAgent.getFirstParingDate()
            val enrollment = enrollmentAgent.getEnrollment()!!
            val enrollmentStartDate = enrollment.startDate?.atZone(ZoneId.systemDefault())?.toLocalDateTime()
            // Example: for start day D, with pairing at D-3 and enrollment at D-10, the bound is
            // D-3; with neither date later than D-6, it stays D-6.
            val dateLowerBound = listOfNotNull(firstValidDate, firstPairingDate, enrollmentStartDate).maxWithOrNull { a, b -> a.compareTo(b) } ?: firstValidDate
            // Only an enrollment start that wins as the bound ends paging; a bound set by the
            // pairing date or the six-day window still yields a next key.
            val isEndOfList = dateLowerBound == enrollmentStartDate

            // Happens when the key day already lies before the pairing or enrollment date; an
            // empty page with no keys stops further appends.
            if (initialDate.isBefore(dateLowerBound)) {
                return LoadResult.Page(emptyList(), null, null)
            }
            val auraFrom = dateLowerBound.toLocalDate().toString()
            val auraTo = initialDate.toLocalDate().toString()
            // The repository is asked to force a refresh only when this source was built with
            // refreshEnabled and the load is a refresh.
            val forceRefresh = refreshEnabled && params is LoadParams.Refresh
            val auraEdriResult = auraEdriRepository.fetchAuraEdriByUser(enrollment.userId, auraFrom, auraTo, currentOffsetSeconds, forceRefresh)
            //aura will be sorted by day, so using last day as nextKey is ok
            val nextKey = if (isEndOfList) null else dateLowerBound.minusDays(1).toString()
            val items = when (auraEdriResult) {
                is Result.Success -> {
                    auraEdriResult.data
                }
                is Result.Failure -> {
                    val loadFailure = when (val error = auraEdriResult.error) {
                        is AuraEdriError.Remote -> LoadFailure.NetworkFailure(error.cause)
                        else -> LoadFailure.LoadGenericFailure(error.cause)
                    }
                    // Fallback data is kept and the failure is emitted; without data the load
                    // returns the failure as an error page instead.
                    auraEdriResult.data?.also {
                        _failureEvents.emit(loadFailure)
                    } ?: return LoadResult.Error(loadFailure)
                }
                is Result.Loading -> error("Should not have a loading result!")
            }
            val pagedItems = items.toPagedItems()
            return LoadResult.Page(pagedItems, null, nextKey)
        } catch (e: Exception) {
            LoggerUtils.logException(e)
            return LoadResult.Error(e)
        }
    }

    /**
     * Refreshes from the day of the item closest to the anchor position.
     */
    override fun getRefreshKey(state: PagingState<String, AuraEdriItem>): String? =
        state.anchorPosition?.let(state::closestItemToPosition)?.auraEdri?.day

    fun List<AuraEdriRecord>.toPagedItems() = sortedWith(ReverseDateComparator()).map { AuraEdriItem(it) }

    /**
     * Orders records by day, descending, so the newest day comes first within each page.
     */
    class ReverseDateComparator : Comparator<AuraEdriRecord> {
        override fun compare(a: AuraEdriRecord, b: AuraEdriRecord) = compareValues(b.day, a.day)
    }

    /**
     * Extends Exception so that a value can go straight into LoadResult.Error or onto failureFlow;
     * a Remote repository error maps to NetworkFailure and every other error maps to
     * LoadGenericFailure.
     */
    sealed class LoadFailure(cause: Exception?) : Exception(cause) {
        data class NetworkFailure(override val cause: Exception) : LoadFailure(cause)
        data class LoadGenericFailure(override val cause: Exception?) : LoadFailure(cause)
    }
}
