/*
 * Wraps JCA RSA operations with Base64 text at the edges. Keys are parsed from Base64 X.509
 * (public) or PKCS#8 (private) bytes, encryption returns Base64 text, and decryption takes Base64
 * text and yields bytes or a String. Every cipher call goes through doCipher with the static
 * transformation and Base64 flags. setConfig replaces these for all later calls, so both encoding
 * and decoding must use the same settings. The checked exceptions caught here are printed, and the
 * method returns null instead of throwing.
 */
package com.syvevel.im.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtils {
    /**
     * PKCS#1 v1.5 padding makes doFinal handle one block, so the plaintext is capped at the key
     * size minus 11 bytes. For example, a 2048-bit key allows 256 − 11 = 245 bytes.
     */
    private static String transformation = "RSA/NONE/PKCS1Padding";// RSA/NONE/PKCS1Padding
    /**
     * Base64.DEFAULT adds line breaks to the encoded output, and decoding with the same flags
     * accepts them.
     */
    private static int base64Flags = 0;// 0 Base64.DEFAULT;

    /**
     * Both fields are static, so this changes encryption, decryption and key parsing for every
     * later caller in the process.
     */
    public static void setConfig(String transformation, int base64Flags) {
        RsaUtils.transformation = transformation;
        RsaUtils.base64Flags = base64Flags;
    }

    /**
     * Returns null if no RSA provider exists. A keySize the generator rejects makes initialize
     * throw an unchecked InvalidParameterException, which is not caught here.
     */
    public static KeyPair generateKeyPair(int keySize) {
        KeyPair keyPair = null;
        try {
            KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
            keyPairGen.initialize(keySize);
            keyPair = keyPairGen.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return keyPair;
    }

    /**
     * A new Cipher is built on each call, so calls share no cipher state. For example, decrypting
     * with the wrong key raises BadPaddingException, which is printed, and the method returns
     * null.
     */
    private static byte[] doCipher(byte[] data, Key key, int opmode) {
        byte[] result = null;
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(opmode, key);
            result = cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String encryptByPublicKey(byte[] data, PublicKey key) {
        byte[] doCiphers = doCipher(data, key, Cipher.ENCRYPT_MODE);
        return Base64.encodeToString(doCiphers, base64Flags);
    }

    public static byte[] decryptByPrivateKey(String base64Data, PrivateKey key) {
        byte[] data = Base64.decode(base64Data, base64Flags);
        return doCipher(data, key, Cipher.DECRYPT_MODE);
    }

    /**
     * Uses the platform default charset. Use the WithCharset variant when the plaintext was
     * encoded differently.
     */
    public static String decryptToStringByPrivateKey(String base64Data, PrivateKey key) {
        return new String(decryptByPrivateKey(base64Data, key));
    }

    public static String decryptByPrivateKeyWithCharset(String base64Data, PrivateKey key, String charset) {
        String result = null;
        try {
            result = new String(decryptByPrivateKey(base64Data, key), charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Pairs with decryptByPublicKey. The opposite direction is encryptByPublicKey with
     * decryptByPrivateKey.
     */
    public static String encryptByPrivateKey(byte[] data, PrivateKey key) {
        byte[] doCiphers = doCipher(data, key, Cipher.ENCRYPT_MODE);
        return Base64.encodeToString(doCiphers, base64Flags);
    }

    public static byte[] decryptByPublicKey(String base64Data, PublicKey key) {
        byte[] data = Base64.decode(base64Data, base64Flags);
        return doCipher(data, key, Cipher.DECRYPT_MODE);
    }

    public static String decryptToStringByPublicKey(String base64Data, PublicKey key) {
        return new String(decryptByPublicKey(base64Data, key));
    }

    public static String decryptByPublicKeyWithCharset(String base64Data, PublicKey key, String charset) {
        String result = null;
        try {
            result = new String(decryptByPublicKey(base64Data, key), charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Expects Base64 of DER X.509 SubjectPublicKeyInfo bytes, decoded with the current
     * base64Flags. A malformed key spec returns null, while malformed Base64 throws
     * IllegalArgumentException from decode.
     */
    public static PublicKey parsePublicKey(String base64Key) {
        PublicKey publicKey = null;
        byte[] doCiphers = Base64.decode(base64Key, base64Flags);
        X509EncodedKeySpec x509 = new X509EncodedKeySpec(doCiphers);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(x509);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return publicKey;
    }

    /**
     * Expects PKCS#8 PrivateKeyInfo bytes. A bare PKCS#1 RSA key fails with
     * InvalidKeySpecException and returns null.
     */
    public static PrivateKey parsePrivateKey(String base64Key) {
        PrivateKey privateKey = null;
        byte[] doCiphers = Base64.decode(base64Key, base64Flags);
        PKCS8EncodedKeySpec pkcs8 = new PKCS8EncodedKeySpec(doCiphers);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            privateKey = keyFactory.generatePrivate(pkcs8);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return privateKey;
    }

    /**
     * Uses the same flags as key parsing, so getEncoded() bytes encoded here can be read back by
     * parsePublicKey or parsePrivateKey.
     */
    public static String encodeBytes(byte[] bytes) {
        return Base64.encodeToString(bytes, base64Flags);
    }
}
