/*
 * EmpaC stand-in: replaces the closed native library libEmpaC.so that com.obrorix.empalink loads
 * (System.loadLibrary("EmpaC") in E4SDK) and calls through the object EmpaLinkCWrapper. Written from
 * those Kotlin callers only. It
 *  - unpacks each packet handlePacket gets (byte 0 the type DataPacketTask puts in front, the rest
 *    the notification as the device stand-in sends it) and calls the SignalDelegate back per sample:
 *      0x14 BVP, 0x18 GSR, 0x20 temperature: little-endian float32 samples;
 *      0x1C acceleration: int8 x, y, z triples (1/64 g);
 *      0x2D battery: one byte, percent (reported as 0..1);  0xF0 tag: no payload;
 *    sample times are the streaming start (afterStreamingStarts) plus each stream's own sample count
 *    over its rate: BVP at setSampleRate's rate, acceleration at half of it, GSR and temperature at
 *    a sixteenth; battery and tag carry the time they arrive;
 *  - writes the session log <memoryDumpDirectory>/<deviceId>_<memoryDumpId>.log: a 21-byte header
 *    (a zero byte, start seconds u32, the 3 id bytes, 5 zero bytes, hw major/minor, fw
 *    major/minor/rev, fw build u16, format version 7; all little-endian), then each packet as a
 *    u16 length and its bytes;
 *  - splits a zip into chunkSize-byte parts named <name>.z01, <name>.z02, ... with the last one
 *    <name>.zip (the split-archive naming), and deletes the source.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jobject delegate;
static jmethodID onBvp, onGsr, onAcceleration, onTemperature, onBatteryLevel, onTagMarked;
static char deviceId[64];
static int versions[7]; /* deviceType, hw major, hw minor, fw major, fw minor, fw rev, fw build */
static double bvpRate = 64.0, startTime;
static long counts[4]; /* BVP, GSR, ACC, TEMP */
static FILE *logFile;

static double now(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return tv.tv_sec + tv.tv_usec / 1e6;
}

static void copyString(JNIEnv *env, jstring s, char *out, size_t size) {
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void closeLog(void) {
    if (logFile) fclose(logFile);
    logFile = NULL;
}

JNIEXPORT void JNICALL Java_com_obrorix_empalink_EmpaLinkCWrapper_init(JNIEnv *env, jobject thiz, jobject handler) {
    jclass c = (*env)->GetObjectClass(env, handler);
    pthread_mutex_lock(&lock);
    if (delegate) (*env)->DeleteGlobalRef(env, delegate);
    delegate = (*env)->NewGlobalRef(env, handler);
    onBvp = (*env)->GetMethodID(env, c, "onBvp", "(FD)V");
    onGsr = (*env)->GetMethodID(env, c, "onGsr", "(FD)V");
    onAcceleration = (*env)->GetMethodID(env, c, "onAcceleration", "(IIID)V");
    onTemperature = (*env)->GetMethodID(env, c, "onTemperature", "(FD)V");
    onBatteryLevel = (*env)->GetMethodID(env, c, "onBatteryLevel", "(FD)V");
    onTagMarked = (*env)->GetMethodID(env, c, "onTagMarked", "(D)V");
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_obrorix_empalink_EmpaLinkCWrapper_setDeviceInfo(JNIEnv *env, jobject thiz, jstring id,
        jint type, jint hwMajor, jint hwMinor, jint fwMajor, jint fwMinor, jint fwRev, jint fwBuild, jint isInCall) {
    pthread_mutex_lock(&lock);
    copyString(env, id, deviceId, sizeof deviceId);
    int v[7] = {type, hwMajor, hwMinor, fwMajor, fwMinor, fwRev, fwBuild};
    memcpy(versions, v, sizeof v);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_obrorix_empalink_EmpaLinkCWrapper_beforeStreamingStarts(JNIEnv *env, jobject thiz, jstring dir) {
    pthread_mutex_lock(&lock); /* a new stream begins: a log left open is finished */
    closeLog();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_obrorix_empalink_EmpaLinkCWrapper_afterStreamingStarts(JNIEnv *env, jobject thiz,
        jdouble currentTime, jstring sessionId, jstring dumpDir, jstring dumpId) {
    char dir[1024], id[256], path[1400];
    pthread_mutex_lock(&lock);
    startTime = currentTime;
    closeLog();
    if (dumpId) {
        copyString(env, dumpDir, dir, sizeof dir);
        copyString(env, dumpId, id, sizeof id);
        snprintf(path, sizeof path, "%s/%s_%s.log", dir, deviceId, id);
        logFile = fopen(path, "wb");
    }
    if (logFile) {
        unsigned char h[21] = {0};
        unsigned int t = (unsigned int) currentTime;
        for (int i = 0; i < 4; i++) h[1 + i] = (t >> (8 * i)) & 0xff;
        for (int i = 0; i < 3 && deviceId[2 * i] && deviceId[2 * i + 1]; i++) {
            char byte[3] = {deviceId[2 * i], deviceId[2 * i + 1], 0};
            h[5 + i] = (unsigned char) strtol(byte, NULL, 16);
        }
        for (int i = 0; i < 5; i++) h[13 + i] = versions[1 + i] & 0xff;
        h[18] = versions[6] & 0xff;
        h[19] = (versions[6] >> 8) & 0xff;
        h[20] = 7;
        fwrite(h, 1, sizeof h, logFile);
        fflush(logFile);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_obrorix_empalink_EmpaLinkCWrapper_closeFiles(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    closeLog();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_obrorix_empalink_EmpaLinkCWrapper_resetCounters(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    memset(counts, 0, sizeof counts);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_obrorix_empalink_EmpaLinkCWrapper_setSampleRate(JNIEnv *env, jobject thiz, jdouble hz) {
    pthread_mutex_lock(&lock);
    bvpRate = hz;
    pthread_mutex_unlock(&lock);
}

static float floatAt(const unsigned char *p) {
    unsigned int u = p[0] | p[1] << 8 | p[2] << 16 | (unsigned int) p[3] << 24;
    float f;
    memcpy(&f, &u, 4);
    return f;
}

JNIEXPORT void JNICALL Java_com_obrorix_empalink_EmpaLinkCWrapper_handlePacket(JNIEnv *env, jobject thiz, jbyteArray packet, jint index) {
    if (!packet) return;
    jsize size = (*env)->GetArrayLength(env, packet);
    if (size < 1) return;
    unsigned char *b = malloc(size);
    (*env)->GetByteArrayRegion(env, packet, 0, size, (jbyte *) b);
    const unsigned char *p = b + 1;
    int n = size - 1, stream = -1, samples = 0;
    double rate = 0, first = 0;
    switch (b[0]) {
        case 0x14: stream = 0; samples = n / 4; rate = 1.0; break;
        case 0x18: stream = 1; samples = n / 4; rate = 1.0 / 16; break;
        case 0x1C: stream = 2; samples = n / 3; rate = 0.5; break;
        case 0x20: stream = 3; samples = n / 4; rate = 1.0 / 16; break;
    }
    pthread_mutex_lock(&lock);
    if (logFile) {
        unsigned char len[2] = {size & 0xff, (size >> 8) & 0xff};
        fwrite(len, 1, 2, logFile);
        fwrite(b, 1, size, logFile);
        fflush(logFile);
    }
    if (stream >= 0) {
        rate *= bvpRate;
        first = startTime + counts[stream] / rate;
        counts[stream] += samples;
    }
    jobject d = delegate;
    pthread_mutex_unlock(&lock);
    if (d) {
        for (int i = 0; i < samples; i++) {
            double t = first + i / rate;
            switch (b[0]) {
                case 0x14: (*env)->CallVoidMethod(env, d, onBvp, floatAt(p + 4 * i), t); break;
                case 0x18: (*env)->CallVoidMethod(env, d, onGsr, floatAt(p + 4 * i), t); break;
                case 0x20: (*env)->CallVoidMethod(env, d, onTemperature, floatAt(p + 4 * i), t); break;
                case 0x1C: (*env)->CallVoidMethod(env, d, onAcceleration, (jint) (signed char) p[3 * i],
                        (jint) (signed char) p[3 * i + 1], (jint) (signed char) p[3 * i + 2], t); break;
            }
        }
        if (b[0] == 0x2D && n >= 1) (*env)->CallVoidMethod(env, d, onBatteryLevel, (jfloat) (p[0] / 100.0), (jdouble) now());
        if (b[0] == 0xF0) (*env)->CallVoidMethod(env, d, onTagMarked, (jdouble) now());
    }
    free(b);
}

JNIEXPORT void JNICALL Java_com_obrorix_empalink_EmpaLinkCWrapper_chunkZipFile(JNIEnv *env, jobject thiz,
        jstring zipPath, jint chunkSize, jstring outputFolder, jstring name) {
    char src[1024], dir[1024], base[256], path[2400];
    copyString(env, zipPath, src, sizeof src);
    copyString(env, outputFolder, dir, sizeof dir);
    copyString(env, name, base, sizeof base);
    FILE *in = fopen(src, "rb");
    if (!in) return;
    fseek(in, 0, SEEK_END);
    long total = ftell(in);
    fseek(in, 0, SEEK_SET);
    long chunk = chunkSize > 0 ? chunkSize : (total > 0 ? total : 1);
    int parts = total > 0 ? (int) ((total + chunk - 1) / chunk) : 1;
    char *buf = malloc(chunk);
    for (int i = 1; i <= parts; i++) {
        if (i == parts) snprintf(path, sizeof path, "%s/%s.zip", dir, base);
        else snprintf(path, sizeof path, "%s/%s.z%02d", dir, base, i);
        size_t got = fread(buf, 1, chunk, in);
        FILE *out = fopen(path, "wb");
        if (out) {
            fwrite(buf, 1, got, out);
            fclose(out);
        }
    }
    free(buf);
    fclose(in);
    remove(src);
}
