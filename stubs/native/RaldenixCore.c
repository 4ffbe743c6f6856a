/*
 * Stand-in for the closed signal-processing library libRaldenixCore.so, written from its Kotlin
 * callers (com.obrorix.biomarkerscore.RaldenixProcessorImpl and the buffers app.raldenix.dsp feeds
 * it). It exports the JNI functions RaldenixProcessorImpl declares and computes its outputs
 * plainly from the samples it is given (the real algorithms are not known here):
 *
 * - time: batch feeds carry the device tick of their first sample; a tick is 1/32768 s and is
 *   turned into unix milliseconds from the (startTick, startUnix ms) pair given at initialization.
 *   Samples follow at the configuration's rate (IMU and PPG: 52, 104 or 64 Hz; temperature 1 Hz for
 *   the *_TEMP_1HZ configurations, 4 Hz for the other 52 and 104 Hz ones; EDA 4 Hz). The caller
 *   picks the 64 Hz configuration whatever the temperature rate, so there a buffer's temperatures
 *   span its acceleration batch. Per-sample feeds carry unix seconds.
 * - PPG: the bytes are 24-bit little-endian samples. The green channel, minus its one-second moving
 *   average, is the BVP; its local maxima (at least 333 ms apart) are the beats (IBI values are the
 *   beat times in nanoseconds).
 * - each minute of data gives one summary: heart rate 60000 / mean beat interval, HRV as the RMSSD
 *   of the intervals (ms), respiration as the count of local maxima of the interval series, mean
 *   EDA and temperature, standard deviation of the acceleration magnitude, activity counts as the
 *   samples whose magnitude moved more than 5 % from the previous one, on-wrist as the percentage
 *   of non-zero PPG samples, PPG quality as the percentage of intervals between 300 and 2000 ms.
 *   A minute is reported once a later minute has data; its timestamp is the minute's start in
 *   microseconds (the caller rounds it to milliseconds). Realtime values come from the latest
 *   minute holding PPG (else the latest minute), stamped with its last sample time in milliseconds.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define TICKS_PER_SECOND 32768.0

typedef struct {
    long long minute;
    double last_ms;
    long acc_n, acc_active;
    double acc_sum, acc_sum2, acc_prev;
    long eda_n, temp_n, ppg_n, ppg_present;
    double eda_sum, temp_sum;
    long beats, ibi_n, ibi_good, diff_n, resp;
    double ibi_sum, diff_sum2, ibi_prev, ibi_prev2;
} Minute;

static struct {
    int initialized;
    double rate, temp_rate, eda_rate, imu_seconds;
    long long start_tick, start_unix;
    jobject delegate;
    Minute *minutes;
    int minute_count;
    /* green channel state, across batches */
    double *window;
    int window_size, window_pos, window_fill;
    double window_sum, d_prev, d_prev2, t_prev, last_peak_ms;
    /* results waiting for the caller */
    float *bvp;
    long bvp_n, bvp_cap;
    long long bvp_start_us;
    jlong *ibi;
    long ibi_n, ibi_cap;
} core;

static double tick_to_ms(jlong tick) {
    return (double)core.start_unix + (double)(tick - core.start_tick) * 1000.0 / TICKS_PER_SECOND;
}

static Minute *minute_at(double ms) {
    long long m = (long long)floor(ms / 60000.0);
    for (int i = 0; i < core.minute_count; i++) {
        if (core.minutes[i].minute == m) return &core.minutes[i];
    }
    core.minutes = realloc(core.minutes, sizeof(Minute) * (core.minute_count + 1));
    Minute *n = &core.minutes[core.minute_count++];
    memset(n, 0, sizeof(Minute));
    n->minute = m;
    n->ibi_prev = -1;
    n->ibi_prev2 = -1;
    n->acc_prev = -1;
    return n;
}

static void touch(Minute *m, double ms) {
    if (ms > m->last_ms) m->last_ms = ms;
}

static void add_acc(double x, double y, double z, double ms) {
    Minute *m = minute_at(ms);
    double mag = sqrt(x * x + y * y + z * z);
    m->acc_n++;
    m->acc_sum += mag;
    m->acc_sum2 += mag * mag;
    if (m->acc_prev >= 0 && fabs(mag - m->acc_prev) > 0.05 * m->acc_prev) m->acc_active++;
    m->acc_prev = mag;
    touch(m, ms);
}

static void add_eda(double v, double ms) {
    Minute *m = minute_at(ms);
    m->eda_n++;
    m->eda_sum += v;
    touch(m, ms);
}

static void add_temp(double v, double ms) {
    Minute *m = minute_at(ms);
    m->temp_n++;
    m->temp_sum += v;
    touch(m, ms);
}

static void add_beat(double ms) {
    Minute *m = minute_at(ms);
    m->beats++;
    if (core.last_peak_ms > 0) {
        double ibi = ms - core.last_peak_ms;
        m->ibi_n++;
        m->ibi_sum += ibi;
        if (ibi >= 300 && ibi <= 2000) m->ibi_good++;
        if (m->ibi_prev >= 0) {
            double d = ibi - m->ibi_prev;
            m->diff_n++;
            m->diff_sum2 += d * d;
            if (m->ibi_prev2 >= 0 && m->ibi_prev > m->ibi_prev2 && m->ibi_prev >= ibi) m->resp++;
        }
        m->ibi_prev2 = m->ibi_prev;
        m->ibi_prev = ibi;
    }
    core.last_peak_ms = ms;
    if (core.ibi_n == core.ibi_cap) {
        core.ibi_cap = core.ibi_cap ? core.ibi_cap * 2 : 64;
        core.ibi = realloc(core.ibi, sizeof(jlong) * core.ibi_cap);
    }
    core.ibi[core.ibi_n++] = (jlong)(ms * 1000000.0);
}

static void add_green(double v, double ms) {
    Minute *m = minute_at(ms);
    m->ppg_n++;
    if (v != 0) m->ppg_present++;
    touch(m, ms);

    if (core.window_fill == core.window_size) core.window_sum -= core.window[core.window_pos];
    else core.window_fill++;
    core.window[core.window_pos] = v;
    core.window_sum += v;
    core.window_pos = (core.window_pos + 1) % core.window_size;
    double d = v - core.window_sum / core.window_fill;

    if (core.bvp_n == core.bvp_cap) {
        core.bvp_cap = core.bvp_cap ? core.bvp_cap * 2 : 1024;
        core.bvp = realloc(core.bvp, sizeof(float) * core.bvp_cap);
    }
    if (core.bvp_n == 0) core.bvp_start_us = (long long)(ms * 1000.0);
    core.bvp[core.bvp_n++] = (float)d;

    /* the previous sample is a beat when it tops both neighbours above the moving average */
    if (core.t_prev > 0 && core.d_prev > 0 && core.d_prev > core.d_prev2 && core.d_prev >= d
        && (core.last_peak_ms <= 0 || core.t_prev - core.last_peak_ms >= 333)) {
        add_beat(core.t_prev);
    }
    core.d_prev2 = core.d_prev;
    core.d_prev = d;
    core.t_prev = ms;
}

static void reset_state(void) {
    free(core.minutes);
    free(core.window);
    free(core.bvp);
    free(core.ibi);
    memset(&core, 0, sizeof(core));
}

/* heart rate, hrv, respiration, eda, temperature, std acc, activity, on-wrist, ppg quality */
typedef struct {
    float hr, hrv, resp, eda, temp, std_acc, acti, on_wrist, quality;
} Values;

static Values values_of(const Minute *m) {
    Values v;
    double acc_mean = m->acc_n ? m->acc_sum / m->acc_n : 0;
    double acc_var = m->acc_n ? m->acc_sum2 / m->acc_n - acc_mean * acc_mean : 0;
    v.hr = m->ibi_n ? (float)(60000.0 / (m->ibi_sum / m->ibi_n)) : 0;
    v.hrv = m->diff_n ? (float)sqrt(m->diff_sum2 / m->diff_n) : 0;
    v.resp = (float)m->resp;
    v.eda = m->eda_n ? (float)(m->eda_sum / m->eda_n) : 0;
    v.temp = m->temp_n ? (float)(m->temp_sum / m->temp_n) : 0;
    v.std_acc = (float)sqrt(acc_var > 0 ? acc_var : 0);
    v.acti = (float)m->acc_active;
    v.on_wrist = m->ppg_n ? (float)(100.0 * m->ppg_present / m->ppg_n) : 0;
    v.quality = m->ibi_n ? (float)(100.0 * m->ibi_good / m->ibi_n) : 0;
    return v;
}

static const Minute *latest_minute(void) {
    const Minute *latest = NULL;
    for (int i = 0; i < core.minute_count; i++) {
        if (!latest || core.minutes[i].minute > latest->minute) latest = &core.minutes[i];
    }
    return latest;
}

static void notify(JNIEnv *env, int signal, int which) {
    /* the caller asks after each buffer's temperature, before its PPG: the latest minute with PPG */
    const Minute *m = latest_minute();
    for (int i = 0; i < core.minute_count; i++) {
        const Minute *c = &core.minutes[i];
        if (c->ppg_n && (!m->ppg_n || c->minute > m->minute)) m = c;
    }
    if (!core.initialized || !core.delegate || !m) return;
    Values v = values_of(m);
    float all[] = {v.hr, v.acti, v.std_acc, v.resp, v.temp, v.eda, v.on_wrist, v.quality};
    jclass cls = (*env)->GetObjectClass(env, core.delegate);
    jmethodID mid = (*env)->GetMethodID(env, cls, "notifyRealtimeValue", "(IFJ)V");
    if (!mid) return;
    (*env)->CallVoidMethod(env, core.delegate, mid, signal, all[which], (jlong)m->last_ms);
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_obrorix_biomarkerscore_RaldenixProcessorImpl_##name

FN(jstring, coreGetVersion)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "0.1.0-standin");
}

FN(jint, coreInitialize)(JNIEnv *env, jobject self, jobject processor, jint config, jlong startTick,
                         jlong startUnix, jboolean isEdaPrecise) {
    if (core.initialized) return -1;
    double rate;
    switch (config) {
        case 1: case 2: case 9: rate = 64; break;
        case 3: case 4: case 7: rate = 104; break;
        case 5: case 6: case 8: rate = 52; break;
        default: return -2;
    }
    reset_state();
    core.initialized = 1;
    core.rate = rate;
    core.temp_rate = (config == 7 || config == 8) ? 1 : config == 9 ? 0 : 4;
    core.eda_rate = 4;
    core.start_tick = startTick;
    core.start_unix = startUnix;
    core.delegate = (*env)->NewGlobalRef(env, processor);
    core.window_size = (int)rate;
    core.window = calloc(core.window_size, sizeof(double));
    return 0;
}

FN(void, coreDeinitialize)(JNIEnv *env, jobject self) {
    if (core.delegate) (*env)->DeleteGlobalRef(env, core.delegate);
    reset_state();
}

FN(jboolean, coreIsInitialized)(JNIEnv *env, jobject self) {
    return core.initialized ? JNI_TRUE : JNI_FALSE;
}

FN(jint, coreAddAcceleration)(JNIEnv *env, jobject self, jint x, jint y, jint z, jdouble timestamp) {
    if (!core.initialized) return -1;
    add_acc(x, y, z, timestamp * 1000.0);
    return 0;
}

FN(jint, coreEmbPlusAddAcceleration)(JNIEnv *env, jobject self, jshortArray xyz, jlong count, jlong start) {
    if (!core.initialized) return -1;
    jshort *v = (*env)->GetShortArrayElements(env, xyz, NULL);
    jsize len = (*env)->GetArrayLength(env, xyz);
    core.imu_seconds = count / core.rate;
    for (jlong i = 0; i < count && i * 3 + 2 < len; i++) {
        add_acc(v[i * 3], v[i * 3 + 1], v[i * 3 + 2], tick_to_ms(start) + i * 1000.0 / core.rate);
    }
    (*env)->ReleaseShortArrayElements(env, xyz, v, JNI_ABORT);
    return 0;
}

FN(jint, coreAddEda)(JNIEnv *env, jobject self, jfloat eda, jdouble timestamp) {
    if (!core.initialized) return -1;
    add_eda(eda, timestamp * 1000.0);
    return 0;
}

static jint add_floats(JNIEnv *env, jfloatArray values, jlong count, jlong start, double rate,
                       void (*add)(double, double)) {
    if (!core.initialized) return -1;
    jfloat *v = (*env)->GetFloatArrayElements(env, values, NULL);
    jsize len = (*env)->GetArrayLength(env, values);
    for (jlong i = 0; i < count && i < len; i++) add(v[i], tick_to_ms(start) + i * 1000.0 / rate);
    (*env)->ReleaseFloatArrayElements(env, values, v, JNI_ABORT);
    return 0;
}

FN(jint, coreEmbPlusAddEda)(JNIEnv *env, jobject self, jfloatArray edas, jlong count, jlong start) {
    return add_floats(env, edas, count, start, core.eda_rate, add_eda);
}

FN(jint, coreAddRawPpg)(JNIEnv *env, jobject self, jint value, jint channel, jdouble timestamp) {
    if (!core.initialized) return -1;
    /* channel 0 is the one the beats are read from */
    if (channel == 0) add_green(value, timestamp * 1000.0);
    return 0;
}

/* 24-bit little-endian samples; only the green channel is analysed, red and IR are accepted */
static jint add_ppg(JNIEnv *env, jbyteArray bytes, jlong byteCount, jlong start, int green) {
    if (!core.initialized) return -1;
    if (!green) return 0;
    jbyte *b = (*env)->GetByteArrayElements(env, bytes, NULL);
    jsize len = (*env)->GetArrayLength(env, bytes);
    long n = (long)((byteCount < len ? byteCount : len) / 3);
    for (long i = 0; i < n; i++) {
        const unsigned char *p = (const unsigned char *)b + i * 3;
        double v = p[0] | (p[1] << 8) | (p[2] << 16);
        add_green(v, tick_to_ms(start) + i * 1000.0 / core.rate);
    }
    (*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
    return 0;
}

FN(jint, coreEmbPlusAddRawRedPpg)(JNIEnv *env, jobject self, jbyteArray v, jlong n, jbyte param, jlong start) {
    return add_ppg(env, v, n, start, 0);
}

FN(jint, coreEmbPlusAddRawGreenPpg)(JNIEnv *env, jobject self, jbyteArray v, jlong n, jbyte param, jlong start) {
    return add_ppg(env, v, n, start, 1);
}

FN(jint, coreEmbPlusAddRawIrPpg)(JNIEnv *env, jobject self, jbyteArray v, jlong n, jbyte param, jlong start) {
    return add_ppg(env, v, n, start, 0);
}

FN(jint, coreAddTemperature)(JNIEnv *env, jobject self, jfloat value, jdouble timestamp) {
    if (!core.initialized) return -1;
    add_temp(value, timestamp * 1000.0);
    return 0;
}

FN(jint, coreEmbPlusAddTemperature)(JNIEnv *env, jobject self, jfloatArray values, jlong count, jlong start) {
    return add_floats(env, values, count, start, core.temp_rate ? core.temp_rate : count / core.imu_seconds, add_temp);
}

/* signal codes as the caller's Signals enum numbers them */
FN(void, coreGetHr)(JNIEnv *env, jobject self) { notify(env, 1, 0); }
FN(void, coreGetActiCnt)(JNIEnv *env, jobject self) { notify(env, 2, 1); }
FN(void, coreGetStdAcc)(JNIEnv *env, jobject self) { notify(env, 3, 2); }
FN(void, coreGetRespiration)(JNIEnv *env, jobject self) { notify(env, 4, 3); }
FN(void, coreGetTemperature)(JNIEnv *env, jobject self) { notify(env, 5, 4); }
FN(void, coreGetEdaScl)(JNIEnv *env, jobject self) { notify(env, 6, 5); }
FN(void, coreGetOnWrist)(JNIEnv *env, jobject self) { notify(env, 7, 6); }
FN(void, coreGetPpgQuality)(JNIEnv *env, jobject self) { notify(env, 8, 7); }

FN(void, coreGetBvp)(JNIEnv *env, jobject self, jobject callback) {
    jfloatArray values = (*env)->NewFloatArray(env, (jsize)core.bvp_n);
    if (core.bvp_n) (*env)->SetFloatArrayRegion(env, values, 0, (jsize)core.bvp_n, core.bvp);
    jlong start = core.bvp_start_us;
    core.bvp_n = 0;
    jclass cls = (*env)->GetObjectClass(env, callback);
    jmethodID mid = (*env)->GetMethodID(env, cls, "onBvpValues", "(J[F)V");
    if (mid) (*env)->CallVoidMethod(env, callback, mid, start, values);
}

FN(jlongArray, coreGetIbi)(JNIEnv *env, jobject self) {
    jlongArray out = (*env)->NewLongArray(env, (jsize)core.ibi_n);
    if (core.ibi_n) (*env)->SetLongArrayRegion(env, out, 0, (jsize)core.ibi_n, core.ibi);
    core.ibi_n = 0;
    return out;
}

static int by_minute(const void *a, const void *b) {
    long long x = ((const Minute *)a)->minute, y = ((const Minute *)b)->minute;
    return x < y ? -1 : x > y;
}

FN(void, coreCheckSummary)(JNIEnv *env, jobject self, jobject callback) {
    jclass cls = (*env)->GetObjectClass(env, callback);
    jmethodID start = (*env)->GetMethodID(env, cls, "onStartReceivingSummaryData", "(I)V");
    jmethodID data = (*env)->GetMethodID(env, cls, "onSummaryData", "(JFFIIFFIFF)V");
    jmethodID done = (*env)->GetMethodID(env, cls, "onComplete", "()V");
    if (!start || !data || !done) return;

    /* every minute but the latest is complete */
    qsort(core.minutes, core.minute_count, sizeof(Minute), by_minute);
    int complete = core.minute_count > 0 ? core.minute_count - 1 : 0;
    (*env)->CallVoidMethod(env, callback, start, complete);
    for (int i = 0; i < complete; i++) {
        const Minute *m = &core.minutes[i];
        Values v = values_of(m);
        (*env)->CallVoidMethod(env, callback, data, (jlong)(m->minute * 60000LL * 1000LL), v.acti, v.eda,
                               (jint)lroundf(v.hr), (jint)lroundf(v.hrv), v.on_wrist, v.quality,
                               (jint)v.resp, v.std_acc, v.temp);
    }
    memmove(core.minutes, core.minutes + complete, sizeof(Minute) * (core.minute_count - complete));
    core.minute_count -= complete;
    (*env)->CallVoidMethod(env, callback, done);
}
