/*
 * Supplies timestamps from a Kronos clock built from the context; a background sync starts at
 * construction, and updateTime runs a blocking sync on the IO dispatcher so callers suspend
 * instead of blocking their thread.
 */
package app.time

import android.content.Context
import com.obrorix.healthmonitor.DispatcherProvider
import com.obrorix.healthmonitor.logic.time.TimestampAgent
import com.lyft.kronos.AndroidClockFactory
import com.lyft.kronos.KronosClock
import kotlinx.coroutines.withContext

class KronosTimestampAgent(
    context: Context,
    private val dispatcherProvider: DispatcherProvider
): TimestampAgent {

    private val kronosClock: KronosClock = AndroidClockFactory.createKronosClock(context)

    init {
        kronosClock.syncInBackground()
    }

    override val timestampInMillis: Long
        get() = kronosClock.getCurrentTimeMs()

    override suspend fun updateTime() {
        withContext(dispatcherProvider.io()) {
            kronosClock.sync()
        }
    }
}
