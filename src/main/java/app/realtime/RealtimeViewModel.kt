package app.realtime

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveDataScope
import app.velmemex.core.BiometricSample
import app.velmemex.core.SignalUpdate
import com.obrorix.healthmonitor.logic.device.DeviceChargingState
import com.obrorix.healthmonitor.logic.device.DeviceConnectionStatus
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RealtimeViewModel {

    private class FilterTrueFlow(private val source: Flow<Boolean>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            // False values are dropped, so collectors only ever receive true.
            source.collect { if (it) collector.emit(it) }
        }
    }

    private class ChargingNoneFilterFlow(private val source: Flow<DeviceChargingState>) : Flow<DeviceChargingState> {
        override suspend fun collect(collector: FlowCollector<DeviceChargingState>) {
            source.collect { if (it == DeviceChargingState.NONE) collector.emit(it) }
        }
    }

    private class StreamingFilterFlow(private val source: Flow<DeviceConnectionStatus>) : Flow<DeviceConnectionStatus> {
        override suspend fun collect(collector: FlowCollector<DeviceConnectionStatus>) {
            source.collect { if (it == DeviceConnectionStatus.STREAMING) collector.emit(it) }
        }
    }

    private class MappedFlagFlow(private val source: Flow<SignalUpdate>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            // toInt truncates before the comparison, so 0.9 maps to false while -1 and 2.5 map to
            // true.
            source.collect { collector.emit(it.value.toInt() != 0) }
        }
    }

    private class ChargingMappedTrueFlow(private val source: Flow<DeviceChargingState>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            // The state itself is discarded; each upstream item yields exactly one true.
            source.collect { collector.emit(true) }
        }
    }

    private class StreamingMappedTrueFlow(private val source: Flow<DeviceConnectionStatus>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            source.collect { collector.emit(true) }
        }
    }

    private class SensorMappedFalseFlow(private val source: Flow<BiometricSample>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            // Each sample yields exactly one false; its fields are ignored.
            source.collect { collector.emit(false) }
        }
    }

    private class SensorFloatCollector(private val collector: FlowCollector<Float>) : FlowCollector<BiometricSample> {
        override suspend fun emit(value: BiometricSample) {
            // Only the temperature is forwarded; the sample's other fields are dropped.
            collector.emit(value.temperature)
        }
    }

    private class Code12Matcher : Function<Number, Boolean> {
        override fun apply(input: Number): Boolean {
            // toInt truncates first, so 12.7 also matches while 11.9 does not.
            return input.toInt() == 12
        }
    }

    // Emits today's total usage time for the current user, or 0 when there is no user.
    private class LastUsageEmitter(private val viewModel: RealtimeViewModel) {
        suspend operator fun invoke(scope: LiveDataScope<Long>) {
            val userId = viewModel.getAppStorage().getUserId() ?: run {
                scope.emit(0L)
                return
            }
            // The window starts at midnight in the device's current zone, so the total resets at
            // local midnight rather than UTC midnight.
            val startOfToday = ZonedDateTime.of(
                LocalDate.now(),
                LocalTime.MIDNIGHT,
                ZoneId.systemDefault()
            ).toInstant().toEpochMilli()
            scope.emit(viewModel.getRaldenixRepository().totalUsageTimeSince(userId, startOfToday).toLong())
        }
    }
}
