/*
 * Stand-in for the native library YJBcrypt behind com.lorlario.crypt.YJBCrypt (the original
 * library can't be had). It implements the wrapper's six native methods with a reversible
 * cipher of its own, keeping the wrapper's length rules:
 *   ciphertext = hex( E(plain + pad) ) + hex( trailer ), lower case
 *   pad: p bytes of value p, p = 1..16, so that the padded length P is a multiple of 16
 *   trailer: 8 bytes, a 7-byte nonce and p masked with the nonce's first byte, so the cut
 *   length is read from the last 16 characters alone
 *   E: XOR with a keystream that a splitmix64 generator draws from the key and the nonce
 * The stand-in backend (stubs/com/syvevel/standin/YjbCipher.java) is the same algorithm in Java.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define TRAILER 8
#define BLOCK 16
#define MASK 0x5A

static const uint64_t KEY = 0x59a4c3b2e1f00d17ULL;

static uint64_t mix(uint64_t *state) {
    uint64_t z = (*state += 0x9E3779B97F4A7C15ULL);
    z = (z ^ (z >> 30)) * 0xBF58476D1CE4E5B9ULL;
    z = (z ^ (z >> 27)) * 0x94D049BB133111EBULL;
    return z ^ (z >> 31);
}

static void keystream_xor(unsigned char *buf, long len, const unsigned char *nonce) {
    uint64_t state = KEY;
    long i;
    for (i = 0; i < 7; i++) {
        state ^= (uint64_t) nonce[i] << (8 * i);
    }
    uint64_t word = 0;
    for (i = 0; i < len; i++) {
        if (i % 8 == 0) {
            word = mix(&state);
        }
        buf[i] ^= (unsigned char) (word >> (8 * (i % 8)));
    }
}

static int hexval(int c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

static int unhex(const char *in, long len, unsigned char *out) {
    long i;
    for (i = 0; i < len / 2; i++) {
        int hi = hexval(in[2 * i]), lo = hexval(in[2 * i + 1]);
        if (hi < 0 || lo < 0) return -1;
        out[i] = (unsigned char) (hi * 16 + lo);
    }
    return 0;
}

static long padded_length(long n) {
    return (n / BLOCK + 1) * BLOCK;
}

JNIEXPORT jlong JNICALL Java_com_lorlario_crypt_YJBCrypt_YJBencryptLength(JNIEnv *env, jclass cls,
        jlong inputLen, jint flag) {
    if (inputLen < 0) return -1;
    return 2 * (padded_length(inputLen) + TRAILER);
}

JNIEXPORT jint JNICALL Java_com_lorlario_crypt_YJBCrypt_YJBencrypt(JNIEnv *env, jclass cls,
        jstring input, jlong inputLen, jcharArray output, jint flag) {
    static const char digits[] = "0123456789abcdef";
    static uint64_t counter = 0;
    /* the same bytes as the wrapper's input.getBytes() */
    jclass stringClass = (*env)->GetObjectClass(env, input);
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "()[B");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, input, getBytes);
    if (bytes == NULL || (*env)->ExceptionCheck(env)) return -1;
    long n = (*env)->GetArrayLength(env, bytes);
    if (n != inputLen) return -1;
    long padded = padded_length(n);
    long total = 2 * (padded + TRAILER);
    if ((*env)->GetArrayLength(env, output) < total) return -1;

    unsigned char *buf = malloc(padded + TRAILER);
    jchar *hex = malloc(sizeof(jchar) * total);
    if (buf == NULL || hex == NULL) {
        free(buf);
        free(hex);
        return -1;
    }
    (*env)->GetByteArrayRegion(env, bytes, 0, (jsize) n, (jbyte *) buf);
    unsigned char pad = (unsigned char) (padded - n);
    memset(buf + n, pad, padded - n);

    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    uint64_t seed = ((uint64_t) ts.tv_sec << 32) ^ (uint64_t) ts.tv_nsec ^ (++counter << 20);
    uint64_t nonceWord = mix(&seed);
    unsigned char *trailer = buf + padded;
    long i;
    for (i = 0; i < 7; i++) {
        trailer[i] = (unsigned char) (nonceWord >> (8 * i));
    }
    trailer[7] = (unsigned char) (pad ^ trailer[0] ^ MASK);
    keystream_xor(buf, padded, trailer);

    for (i = 0; i < padded + TRAILER; i++) {
        hex[2 * i] = digits[buf[i] >> 4];
        hex[2 * i + 1] = digits[buf[i] & 15];
    }
    (*env)->SetCharArrayRegion(env, output, 0, (jsize) total, hex);
    if ((*env)->GetArrayLength(env, output) > total) {
        jchar zero = 0;
        (*env)->SetCharArrayRegion(env, output, (jsize) total, 1, &zero);
    }
    free(buf);
    free(hex);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lorlario_crypt_YJBCrypt_YJBcheckDigest(JNIEnv *env, jclass cls,
        jstring macId, jstring iv, jstring sign, jcharArray output) {
    static const char digits[] = "0123456789abcdef";
    jstring parts[3] = {macId, iv, sign};
    uint32_t lanes[5] = {0x811C9DC5u, 0x01000193u, 0x9E3779B9u, 0x85EBCA6Bu, 0xC2B2AE35u};
    int p, l;
    if ((*env)->GetArrayLength(env, output) < 41) return -1;
    for (p = 0; p < 3; p++) {
        if (parts[p] == NULL) return -1;
        const char *s = (*env)->GetStringUTFChars(env, parts[p], NULL);
        if (s == NULL) return -1;
        const unsigned char *c;
        for (c = (const unsigned char *) s;; c++) {
            for (l = 0; l < 5; l++) {
                lanes[l] = (lanes[l] ^ (*c + 31u * (uint32_t) l)) * 0x01000193u;
                lanes[l] ^= lanes[l] >> 13;
            }
            if (*c == 0) break;
        }
        (*env)->ReleaseStringUTFChars(env, parts[p], s);
    }
    jchar hex[41];
    for (l = 0; l < 5; l++) {
        uint64_t state = ((uint64_t) lanes[l] << 32) | lanes[(l + 1) % 5];
        uint32_t v = (uint32_t) mix(&state);
        int d;
        for (d = 0; d < 8; d++) {
            hex[8 * l + d] = digits[(v >> (28 - 4 * d)) & 15];
        }
    }
    hex[40] = 0;
    (*env)->SetCharArrayRegion(env, output, 0, 41, hex);
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_lorlario_crypt_YJBCrypt_YJBdecryptLength(JNIEnv *env, jclass cls,
        jlong inputLen) {
    long len = inputLen / 2 - TRAILER;
    return len < 0 ? 0 : len;
}

JNIEXPORT jint JNICALL Java_com_lorlario_crypt_YJBCrypt_YJBdecryptCutLength(JNIEnv *env, jclass cls,
        jstring input) {
    unsigned char trailer[TRAILER];
    const char *s = (*env)->GetStringUTFChars(env, input, NULL);
    if (s == NULL) return 0;
    int ok = strlen(s) == 2 * TRAILER && unhex(s, 2 * TRAILER, trailer) == 0;
    (*env)->ReleaseStringUTFChars(env, input, s);
    return ok ? (trailer[7] ^ trailer[0] ^ MASK) : 0;
}

JNIEXPORT jint JNICALL Java_com_lorlario_crypt_YJBCrypt_YJBdecrypt(JNIEnv *env, jclass cls,
        jstring input, jlong inputLen, jcharArray output) {
    long len = (*env)->GetStringUTFLength(env, input);
    if (len != inputLen || len % 2 != 0 || len < 2 * (BLOCK + TRAILER)) return -1;
    long bytes = len / 2;
    long padded = bytes - TRAILER;
    if (padded % BLOCK != 0 || (*env)->GetArrayLength(env, output) < padded) return -1;
    unsigned char *buf = malloc(bytes);
    jchar *plain = malloc(sizeof(jchar) * (padded + 1));
    if (buf == NULL || plain == NULL) {
        free(buf);
        free(plain);
        return -1;
    }
    const char *s = (*env)->GetStringUTFChars(env, input, NULL);
    int ok = s != NULL && unhex(s, len, buf) == 0;
    if (s != NULL) (*env)->ReleaseStringUTFChars(env, input, s);
    int result = -1;
    if (ok) {
        unsigned char *trailer = buf + padded;
        unsigned char pad = (unsigned char) (trailer[7] ^ trailer[0] ^ MASK);
        keystream_xor(buf, padded, trailer);
        long i;
        ok = pad >= 1 && pad <= BLOCK;
        for (i = padded - pad; ok && i < padded; i++) {
            ok = buf[i] == pad;
        }
        if (ok) {
            for (i = 0; i < padded; i++) {
                plain[i] = buf[i];
            }
            plain[padded] = 0;
            jsize room = (*env)->GetArrayLength(env, output);
            (*env)->SetCharArrayRegion(env, output, 0, (jsize) (room > padded ? padded + 1 : padded), plain);
            result = 0;
        }
    }
    free(buf);
    free(plain);
    return result;
}
