/*
 * Stand-in for the closed native library libDeltaCompression.so, written from its Kotlin callers
 * (com.obrorix.deltacompression.DeltaCompression, app.buffer.model.IMUPacket and PPGPacket).
 * It exports the two JNI functions DeltaCompression.kt declares and does a plain delta
 * decompression in a bit format of its own (the device's real format is not known here):
 *
 *   the packet payload is read as a bit stream, least significant bit first, `size` bits long;
 *   the first 5 bits give the width w (1..24) of every delta that follows; each delta is a w-bit
 *   two's-complement number added to the running value of its channel.
 *
 * IMU: deltas come in x, y, z triples starting from the previous packet's last sample (the
 *      callers pass it in the last three arguments); the result is the samples as 3 x int16
 *      little-endian, 6 bytes each.
 * PPG: `last_value` channels are interleaved, starting from `dest` (the previous packet's last
 *      value of each channel); only whole frames (one delta per channel) are decoded; the
 *      result is each value as a 24-bit little-endian two's-complement number, 3 bytes each.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    const uint8_t *data;
    long bits;
    long pos;
} BitReader;

static uint32_t read_bits(BitReader *r, int n) {
    uint32_t v = 0;
    for (int i = 0; i < n; i++, r->pos++) {
        v |= (uint32_t)((r->data[r->pos >> 3] >> (r->pos & 7)) & 1) << i;
    }
    return v;
}

static int32_t read_delta(BitReader *r, int w) {
    uint32_t v = read_bits(r, w);
    if (v & (1u << (w - 1))) v |= ~((1u << w) - 1u);
    return (int32_t)v;
}

/* Reads the width header; returns 0 when the stream holds no valid header. */
static int open_stream(JNIEnv *env, jbyteArray src, jint size, BitReader *r, jbyte **elems) {
    jsize len = (*env)->GetArrayLength(env, src);
    long bits = (long)size;
    if (bits > (long)len * 8) bits = (long)len * 8;
    *elems = (*env)->GetByteArrayElements(env, src, NULL);
    r->data = (const uint8_t *)*elems;
    r->bits = bits;
    r->pos = 0;
    if (bits < 5) return 0;
    int w = (int)read_bits(r, 5);
    return (w >= 1 && w <= 24) ? w : 0;
}

static jbyteArray to_java(JNIEnv *env, const uint8_t *out, jsize n) {
    jbyteArray result = (*env)->NewByteArray(env, n);
    if (result != NULL && n > 0) (*env)->SetByteArrayRegion(env, result, 0, n, (const jbyte *)out);
    return result;
}

JNIEXPORT jbyteArray JNICALL
Java_com_obrorix_deltacompression_DeltaCompression_decompressionImuBitPacket(
        JNIEnv *env, jobject thiz, jbyteArray src, jint size, jshort x, jshort y, jshort z) {
    (void)thiz;
    BitReader r;
    jbyte *elems;
    int w = open_stream(env, src, size, &r, &elems);
    long count = w ? (r.bits - r.pos) / (3L * w) : 0;
    uint8_t *out = malloc(count * 6 + 1);
    int16_t axes[3] = {x, y, z};
    for (long i = 0; i < count; i++) {
        for (int a = 0; a < 3; a++) {
            axes[a] = (int16_t)(axes[a] + read_delta(&r, w));
            out[i * 6 + a * 2] = (uint8_t)(axes[a] & 0xFF);
            out[i * 6 + a * 2 + 1] = (uint8_t)((axes[a] >> 8) & 0xFF);
        }
    }
    (*env)->ReleaseByteArrayElements(env, src, elems, JNI_ABORT);
    jbyteArray result = to_java(env, out, (jsize)(count * 6));
    free(out);
    return result;
}

JNIEXPORT jbyteArray JNICALL
Java_com_obrorix_deltacompression_DeltaCompression_decompressionPpgBitPacket(
        JNIEnv *env, jobject thiz, jbyteArray src, jint size, jintArray dest, jbyte last_value) {
    (void)thiz;
    int channels = (uint8_t)last_value;
    BitReader r;
    jbyte *elems;
    int w = open_stream(env, src, size, &r, &elems);
    long frames = (w && channels) ? (r.bits - r.pos) / ((long)w * channels) : 0;
    int32_t *values = calloc(channels ? channels : 1, sizeof(int32_t));
    jsize known = (*env)->GetArrayLength(env, dest);
    if (known > channels) known = channels;
    if (known > 0) (*env)->GetIntArrayRegion(env, dest, 0, known, (jint *)values);
    uint8_t *out = malloc(frames * channels * 3 + 1);
    long k = 0;
    for (long f = 0; f < frames; f++) {
        for (int c = 0; c < channels; c++, k++) {
            values[c] += read_delta(&r, w);
            uint32_t v = (uint32_t)values[c] & 0xFFFFFFu;
            out[k * 3] = (uint8_t)(v & 0xFF);
            out[k * 3 + 1] = (uint8_t)((v >> 8) & 0xFF);
            out[k * 3 + 2] = (uint8_t)((v >> 16) & 0xFF);
        }
    }
    (*env)->ReleaseByteArrayElements(env, src, elems, JNI_ABORT);
    jbyteArray result = to_java(env, out, (jsize)(k * 3));
    free(out);
    free(values);
    return result;
}
