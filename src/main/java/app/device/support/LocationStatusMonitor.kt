/*
 * Polls once a minute on a single background thread to see whether location services can be used,
 * and publishes ACTIVE or INACTIVE through LiveData. startListening schedules checkLocationService
 * with no initial delay, and stopListening cancels that schedule. checkLocationService can also be
 * called directly for an immediate check. Results are sent with postValue, so the check can run
 * off the main thread.
 */
package app.device.support

import android.Manifest
import android.content.Context
import android.location.LocationManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obrorix.healthmonitor.model.WatchdogLocationStatus
import com.obrorix.healthmonitor.utils.LocationMonitor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

internal class LocationStatusMonitor(private val context: Context) : LocationMonitor {
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    private var pollingFuture: ScheduledFuture<*>? = null

    private val statusData = MutableLiveData<WatchdogLocationStatus>()
    override val locationStatus: LiveData<WatchdogLocationStatus> = statusData

    override fun startListening() {
        pollingFuture = scheduler.scheduleAtFixedRate({ checkLocationService() }, 0, 1, TimeUnit.MINUTES)
    }

    override fun stopListening() {
        pollingFuture?.cancel(true)
    }

    override fun checkLocationService() {
        // Without coarse location permission the status is INACTIVE regardless of provider
        // settings.
        if (!context.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            statusData.postValue(WatchdogLocationStatus.INACTIVE)
            return
        }

        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        // One enabled provider, GPS or network, is enough for ACTIVE.
        if (gpsEnabled || networkEnabled) {
            statusData.postValue(WatchdogLocationStatus.ACTIVE)
        } else {
            statusData.postValue(WatchdogLocationStatus.INACTIVE)
        }
    }
}
