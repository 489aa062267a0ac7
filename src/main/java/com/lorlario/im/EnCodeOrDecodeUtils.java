/*
 * Wraps YJBCrypt's encrypt and decrypt calls. enCode catches any exception and returns the input
 * unchanged; it can also return null when native encryption fails. deCode lets decryption
 * exceptions reach the caller.
 */
package com.lorlario.im;

import com.log.Logger;
import com.lorlario.crypt.YJBCrypt;

public class EnCodeOrDecodeUtils {


    public static final String TAG = "EnCodeOrDecodeUtils";

    public static String enCode(String inputStr) {

        String enCodeStr = inputStr;
        try {
            enCodeStr = YJBCrypt.encrypt(inputStr);
        } catch (Exception e) {
            Logger.log(TAG, "enCode=" + e.toString());
            e.printStackTrace();
        }
        return enCodeStr;
    }

    public static String deCode(String inputStr) throws Exception {
        String deCode = inputStr;
        deCode = YJBCrypt.decrypt(inputStr);
        return deCode;
    }

    public static String enCodeMd5(String macId, String iv, String sign) {
        String enCodeStr = null;
        return enCodeStr;
    }

}
