package com.lorlario.crypt;

/**
 * 通过本地加密库进行加密、解密的静态方法
 */
public class YJBCrypt {

    /*
     * Encrypt, throw when the input length error, return null when the
     * native encryption fails, else return encrypted content
     */
    public static String encrypt(String input) throws Exception {
        // Bytes use the platform default charset; the output length comes from the byte count, not
        // the char count.
        byte[] inputBt = input.getBytes();
        long inputBtLen = inputBt.length;
        int length = (int) YJBencryptLength(inputBtLen, 1);
        if (-1 == length) {
            throw new Exception("Encrypted input lenght error!");
        }
        // One extra slot past the native length; it is dropped again on success.
        char[] output = new char[length + 1];
        int iResult = YJBencrypt(input, inputBtLen, output, 1);
        String outHexString = null;

        if (iResult == 0) {
            // 去掉末尾多出的一个字符
            char[] tmpchar = new char[output.length - 1];
            for (int i = 0; i < output.length - 1; i++) {
                tmpchar[i] = output[i];
            }
            outHexString = String.valueOf(tmpchar);

        } else {
            outHexString = null;

        }
        return outHexString;
    }

    // checkDigest
    public static String getDigest(String tmpMacId, String iv, String sign) {
        // All 41 chars are returned, including any trailing terminator char.
        char[] output = new char[41];
        int result = YJBcheckDigest(tmpMacId, iv, sign, output);
        if (0 == result) {
            return String.valueOf(output);
        }
        return null;
    }

    /*
     * Decrypt, throw when the input is shorter than 24 characters,
     * else return decrypted content string or null when decrypt failed
     */
    public static String decrypt(String input) throws Exception {
        long inputLen = input.length();
        if (inputLen < 24) {
            throw new Exception("Decrypted input length error!");
        }
        // 最后16个字符用于计算截取长度
        String inputSub = input.substring((int) inputLen - 16);
        int length = (int) YJBdecryptLength(inputLen);
        char[] output = new char[length + 1];
        int cutlen = YJBdecryptCutLength(inputSub);

        return decryptContent(input, inputLen, output, length, cutlen);
    }

    private static String decryptContent(String input, long inputLen,
                                         char[] output, long length, int cutlen) throws Exception {
        String result = null;

        if (-1 != YJBdecrypt(input, inputLen, output)) {
            // Buffer is length + 1, so this is length − cutlen; e.g. length 32, cutlen 4 gives 28
            // bytes.
            long realLen = output.length - cutlen - 1;

            if (realLen < 1) {
                throw new Exception("Decrypted content length error!");
            }
            byte[] outBt = new byte[(int) realLen];
            for (int i = 0; i < realLen; i++) {
                // Chars above 128 map into the signed byte range, e.g. 200 becomes -56.
                if (output[i] > 128) {
                    outBt[i] = (byte) (output[i] - 256);
                } else {
                    outBt[i] = (byte) output[i];
                }
            }
            // Decoded with the platform default charset.
            result = new String(outBt);
        }
        return result;
    }

    /*
     * Encrypted content length, return -1 on input length error
     */
    private static native long YJBencryptLength(long inputLen, int flag);

    /*
     * Encrypt into output, return 0 on success
     */
    private static native int YJBencrypt(String input, long inputLen,
                                         char[] output, int flag);

    /*
     * 获得Digest, return 0 on success
     */
    private static native int YJBcheckDigest(String tmpMacId, String iv,
                                             String sign, char[] output);

    /*
     * Decrypted content length
     */
    private static native long YJBdecryptLength(long inputLen);

    /*
     * Get decrypted text cut length
     */
    private static native int YJBdecryptCutLength(String input);

    /*
     * Decrypt into output, return -1 when decrypt failed
     */
    private static native int YJBdecrypt(String input, long inputLen,
                                         char[] output);

    static {
        // Runs on first use of the class; if the library cannot be loaded, that use fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("YJBcrypt"); // 載入連結庫
    }

}
