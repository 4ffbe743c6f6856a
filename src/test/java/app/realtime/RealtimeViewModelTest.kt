/*
 * Builds a RealtimeViewModel under Robolectric on a real RaldenixRepository database and
 * SharedPreferencesStorage, and checks the heart-rate and temperature cards it publishes.
 * Collaborators it does not use are built with unused(), which answers any call with an
 * UnsupportedOperationException named after the method. The card's value comes from the
 * processor's latestSummaryData flow, and its median comes from the minute rows stored in the
 * database. The main looper is idled after each change so that queued main-thread work runs before
 * the assertions read the collected cards.
 */
package app.realtime

import android.app.Application
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.aura.HeartRateModel
import app.aura.TemperatureModel
import app.aura.edri.repository.AuraEdriRepository
import app.device.support.StringResolver
import app.featureflag.FeatureFlagManagerImpl
import app.upload.SharedPreferencesStorage
import app.velmemex.core.BiometricSample
import com.obrorix.aura.data.remote.AuraEdriService
import com.obrorix.biomarkerscore.RaldenixProcessor
import com.obrorix.embrace.datamodel.User
import com.obrorix.healthmonitor.DispatcherProvider
import com.obrorix.healthmonitor.logic.AppUpdateWatchdog
import com.obrorix.healthmonitor.logic.NotificationAgent
import com.obrorix.healthmonitor.logic.device.DeviceChargingState
import com.obrorix.healthmonitor.logic.device.DeviceConnectionStatus
import com.obrorix.healthmonitor.logic.device.DeviceManager
import com.obrorix.healthmonitor.logic.device.FileSyncStatus
import com.obrorix.healthmonitor.logic.time.TimestampAgent
import com.obrorix.healthmonitor.model.VelmemexModelStatus
import com.obrorix.healthmonitor.utils.BluetoothAdapterMonitorImpl
import com.obrorix.raldenix.data.local.RaldenixDatabaseDriver
import com.obrorix.raldenix.data.local.RaldenixRepository
import com.obrorix.raldenix.data.model.VelmemexInstant
import java.lang.reflect.Proxy
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// The view model needs a Context and a database, not the app's start.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RealtimeViewModelTest {

    // Members the view model does not call fail loudly.
    private inline fun <reified T> unused(): T = Proxy.newProxyInstance(
        T::class.java.classLoader, arrayOf(T::class.java)
    ) { _, method, _ -> throw UnsupportedOperationException(method.name) } as T

    @Test
    fun heartRateAndTemperatureCardsShowTheLatestSampleAndTheStoredMedian() {
        val context = RuntimeEnvironment.getApplication()
        val user = 7L
        // User id 7 is the key the sample rows are stored under below, and the two velmemex flags
        // are set before the view model reads them through FeatureFlagManagerImpl.
        val storage = SharedPreferencesStorage(context).apply {
            this.user = User().apply { id = user }
            featureFlags = setOf("velmemex_hr:enabled", "velmemex_temperature:enabled")
        }
        // The driver is created before RaldenixRepository(), which takes no arguments and so gets
        // its database from here.
        RaldenixDatabaseDriver.createDriver(context)
        val repository = RaldenixRepository()
        // now anchors both the stored rows and the summary sample: i = 0 lands at now − 10 min and
        // i = 3 at now − 7 min, and the on-wrist 60, 80, 70 sort to 60, 70, 80, a median of 70.
        val now = System.currentTimeMillis()
        // minute samples of the last hour: 60, 80, 70 on the wrist; the off-wrist 150 stays out
        listOf(60f to 100, 80f to 90, 70f to 100, 150f to 20).forEachIndexed { i, (hr, compliance) ->
            repository.storeVelmemex(user, "app-1", "dev-1", "SN-1", VelmemexInstant(
                timestamp = now - (10 - i) * 60_000L, temperature = 36.5f, heartRate = hr,
                deviceCompliance = compliance, ppgQuality = 90
            ))
        }

        // A MutableStateFlow lets the second half of the test replace the sample; the view model
        // reads it as the processor's latestSummaryData.
        val summary = MutableStateFlow<BiometricSample?>(
            BiometricSample(now, 72.6f, 36.4f, 1, 90, 14f, 0.2f, 3, 0.01f, 40f)
        )
        // Only these two flows are overridden; every other RaldenixProcessor member is delegated
        // to unused().
        val processor = object : RaldenixProcessor by unused() {
            override val latestSummaryData: Flow<BiometricSample?> = summary
            override val latestOnWrist = MutableStateFlow(null)
        }
        // The device reports DISCONNECTED and NONE charging, and battery level and sync percentage
        // are LiveData that never get a value.
        val device = object : DeviceManager by unused() {
            override val connectionStatus = MutableLiveData(DeviceConnectionStatus.DISCONNECTED)
            override val chargingState = MutableLiveData(DeviceChargingState.NONE)
            override val batteryLevel = MutableLiveData<Float>()
            override val syncStatus = object : FileSyncStatus by unused() {
                override val syncPercentage = MutableLiveData<Int>()
            }
        }
        val strings = StringResolver(context)
        val viewModel = RealtimeViewModel(
            device, repository, strings, storage,
            object : TimestampAgent by unused() {
                // Reads the system clock so the view model's time agrees with the now used for the
                // stored rows.
                override val timestampInMillis get() = System.currentTimeMillis()
            },
            NotificationAgent(context, storage, strings), processor,
            BluetoothAdapterMonitorImpl(context), object : DispatcherProvider {},
            AuraEdriRepository(unused<AuraEdriService>()), FeatureFlagManagerImpl(storage),
            unused<AppUpdateWatchdog>()
        )

        // observeForever keeps the LiveData active without a lifecycle owner; every emitted card
        // is collected, and only the last one is checked.
        val cards = mutableListOf<HeartRateModel>()
        viewModel.velmemexModelLive.observeForever { cards.add(it) }
        // Runs the main looper's queued work so that the cards list is filled before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle()

        // value from the latest sample (truncated), median from the database, greyed while the
        // device is away
        assertEquals(HeartRateModel(72, 70, VelmemexModelStatus.DISABLED), cards.last())

        // In a US locale the temperature shows in Fahrenheit; with no stored minutes the median stays -1, "no data".
        Locale.setDefault(Locale.US)
        val temperatures = mutableListOf<TemperatureModel>()
        viewModel.batteryLive.observeForever { temperatures.add(it) }
        // User 8 has no stored rows, which is why the median stays -1, while the new sample's 37
        // °C shows as 37 × 9/5 + 32 = 98.6 °F.
        storage.user = User().apply { id = user + 1 }
        summary.value = BiometricSample(now + 1, 72.6f, 37f, 1, 90, 14f, 0.2f, 3, 0.01f, 40f)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(98.6f, temperatures.last().value!!, 0.01f)
        assertEquals(-1f, temperatures.last().median)
    }
}
