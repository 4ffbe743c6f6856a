package app.realtime

import app.aura.model.AuraEdriRecord
import app.velmemex.core.BiometricSample
import com.obrorix.healthmonitor.worker.AuraEdriWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import java.time.ZonedDateTime

class RealtimeViewModel {

    /**
     * Exposes an untyped Flow<Any> as Flow<Float>. Every upstream element must be a
     * BiometricSample, or the cast throws and ends collection.
     */
    public class FloatFlowAdapter(private final val source: Flow<Any>) : Flow<Float> {

        public override suspend fun collect(collector: FlowCollector<Float>) {
            source.collect(FloatFlowAdapter.SensorFloatCollector(collector))
        }

        public class SensorFloatCollector(private final val collector: FlowCollector<Float>) : FlowCollector<Any> {

            public override suspend fun emit(value: Any) {
                val sample: BiometricSample = value as BiometricSample
                this.collector.emit((sample as Float))
            }
        }
    }

    /**
     * Maps each BiometricSample to its heart rate as an Int, converted with toInt().
     */
    public class HeartRateFlow(private final val source: Flow<Any>) : Flow<Int> {

        public override suspend fun collect(collector: FlowCollector<Int>) {
            source.collect(HeartRateFlow.HeartRateCollector(collector))
        }

        public class HeartRateCollector(private final val collector: FlowCollector<Int>) : FlowCollector<Any> {

            public override suspend fun emit(value: Any) {
                val sample: BiometricSample = value as BiometricSample
                val bpm: Int = sample.getHeartRate().toInt()
                this.collector.emit((bpm as Int))
            }
        }
    }

    /**
     * Each upstream sample only triggers a fresh repository query. The sample's own values are not
     * read.
     */
    public class HeartRateMedianFlow(private final val source: Flow<Any>, private final val viewModel: RealtimeViewModel) : Flow<Int> {

        public override suspend fun collect(collector: FlowCollector<Int>) {
            source.collect(HeartRateMedianFlow.HeartRateMedianCollector(collector, viewModel))
        }

        public class HeartRateMedianCollector(private final val collector: FlowCollector<Int>, private final val viewModel: RealtimeViewModel) : FlowCollector<Any> {

            public override suspend fun emit(value: Any) {
                // Stays 0 when no user id is stored, so downstream still gets one value per
                // sample.
                var hrMedian: Int = 0
                val sample: BiometricSample = value as BiometricSample
                val userId: Long? = this.viewModel.getAppStorage().getUserId()
                if (userId != null) {
                    // median over the last six hours
                    val cutoffTime: Long = ZonedDateTime.now().minusHours(6).toInstant().toEpochMilli()
                    hrMedian = this.viewModel.getRaldenixRepository().heartRateMedianFromTimestamp(userId, cutoffTime) as Int
                }
                this.collector.emit((hrMedian as Int))
            }
        }
    }

    /**
     * Same per-sample trigger as HeartRateMedianFlow, for temperature.
     */
    public class TemperatureMedianFlow(private final val source: Flow<Any>, private final val viewModel: RealtimeViewModel) : Flow<Float> {

        public override suspend fun collect(collector: FlowCollector<Float>) {
            source.collect(TemperatureMedianFlow.TemperatureMedianCollector(collector, viewModel))
        }

        public class TemperatureMedianCollector(private final val collector: FlowCollector<Float>, private final val viewModel: RealtimeViewModel) : FlowCollector<Any> {

            public override suspend fun emit(value: Any) {
                // Emitted as 0.0f when no user id is stored.
                var temperatureMedian: Float = 0.0f
                val sample: BiometricSample = value as BiometricSample
                val userId: Long? = this.viewModel.getAppStorage().getUserId()
                if (userId != null) {
                    // median over the last six hours
                    val cutoffTime: Long = ZonedDateTime.now().minusHours(6).toInstant().toEpochMilli()
                    temperatureMedian = this.viewModel.getRaldenixRepository().temperatureMedianFromTimestamp(userId, cutoffTime)
                }
                this.collector.emit((temperatureMedian as Float))
            }
        }
    }

    private class AuraEdriValueFetcher(private final val viewModel: RealtimeViewModel) {

        public suspend operator fun invoke(scope: CoroutineScope): AuraEdriRecord? {
            // Can return null when there is no record.
            return AuraEdriWorker.getMostRecentAuraEdri2(this.viewModel.getAppStorage(), this.viewModel.getAuraEdriRepository())
        }
    }
}
