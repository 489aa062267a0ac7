package com.syvevel.standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Stand-in backend: the Java twin of the stand-in native library (stubs/native/yjbcrypt.c), so
 * that the backend reads what the app's YJBCrypt writes and writes what it reads. Same format:
 * hex of the padded, keystream-encrypted text followed by an 8-byte nonce trailer.
 */
public final class YjbCipher {
    private static final long KEY = 0x59a4c3b2e1f00d17L;
    private static final int TRAILER = 8;
    private static final int BLOCK = 16;
    private static final int MASK = 0x5A;
    private static final SecureRandom RANDOM = new SecureRandom();

    private YjbCipher() {
    }

    private static long mix(long[] state) {
        long z = (state[0] += 0x9E3779B97F4A7C15L);
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    private static void keystreamXor(byte[] buf, int len, byte[] nonce, int nonceAt) {
        long[] state = {KEY};
        for (int i = 0; i < 7; i++) {
            state[0] ^= (nonce[nonceAt + i] & 0xFFL) << (8 * i);
        }
        long word = 0;
        for (int i = 0; i < len; i++) {
            if (i % 8 == 0) {
                word = mix(state);
            }
            buf[i] ^= (byte) (word >>> (8 * (i % 8)));
        }
    }

    public static String encrypt(String text) {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        int padded = (plain.length / BLOCK + 1) * BLOCK;
        int pad = padded - plain.length;
        byte[] buf = new byte[padded + TRAILER];
        System.arraycopy(plain, 0, buf, 0, plain.length);
        for (int i = plain.length; i < padded; i++) {
            buf[i] = (byte) pad;
        }
        byte[] nonce = new byte[7];
        RANDOM.nextBytes(nonce);
        System.arraycopy(nonce, 0, buf, padded, 7);
        buf[padded + 7] = (byte) (pad ^ (nonce[0] & 0xFF) ^ MASK);
        keystreamXor(buf, padded, buf, padded);
        StringBuilder hex = new StringBuilder(buf.length * 2);
        for (byte b : buf) {
            hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return hex.toString();
    }

    /** The text, or null when the input is not this cipher's output. */
    public static String decrypt(String hex) {
        int len = hex.length();
        if (len % 2 != 0 || len < 2 * (BLOCK + TRAILER) || (len / 2 - TRAILER) % BLOCK != 0) {
            return null;
        }
        byte[] buf = new byte[len / 2];
        for (int i = 0; i < buf.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            buf[i] = (byte) (hi * 16 + lo);
        }
        int padded = buf.length - TRAILER;
        int pad = (buf[padded + 7] ^ buf[padded] ^ MASK) & 0xFF;
        keystreamXor(buf, padded, buf, padded);
        if (pad < 1 || pad > BLOCK) {
            return null;
        }
        for (int i = padded - pad; i < padded; i++) {
            if (buf[i] != pad) {
                return null;
            }
        }
        return new String(buf, 0, padded - pad, StandardCharsets.UTF_8);
    }
}
