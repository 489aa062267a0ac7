/*
 * Sends a request body to a server path, turns the reply back into plain text, and provides MD5
 * hex helpers. requestAndDecode calls postRequest, which encodes the data with
 * EnCodeOrDecodeUtils, URL-encodes it, and posts it through CurlUtils or, when useCurl is false,
 * through HttpURLConnection, appending the raw reply to a caller-supplied builder.
 * requestAndDecode then URL-decodes and decodes that text and reads its return.code field. For
 * code "601" it broadcasts an intent through the application instance before returning the decoded
 * string.
 */
package com.syvevel.im.tryant.util;

import android.content.Intent;

import com.lorlario.im.EnCodeOrDecodeUtils;
import com.syvevel.curl.CurlUtils;
import com.syvevel.im.YjbApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.json.JsonHelper;
import com.log.Logger;

public class ProtocolUtil {
    public static final String ERROR_NO_ADDRESS = "No address associated with hostname";
    public static final String DB_NAME_MYSQL = "MySQL";
    public static final String SEND_ERROR_MESSAGE = "Send Message Error!";
    public static final String MD5_KEY_NAME = "md5_key";
    public static final String NO_NETWORK_KEY = "noNetwork";
    public static final String SEND_ERROR_KEY = "sendError";
    public static final String PHONE_INFO_KEY = "phone_info";
    public static final String ACTION_KEY = "action";
    private static final String TAG = "ProtocolUtil";
    /**
     * Both 15000 ms timeouts apply only on the HttpURLConnection path.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 15000;
    /**
     * Selects the transport in postRequest: true sends through CurlUtils and skips the
     * HttpURLConnection path along with its timeouts.
     */
    private static boolean useCurl = true;

    public static String requestAndDecode(String data, String path) {
        StringBuilder str = new StringBuilder();
        // postRequest always returns 0, so a failure shows up only as the error text it appends to
        // str.
        postRequest(path, data, str);
        String respString;
        try {
            Logger.log(TAG, "土豪，后台返回的数据====" + str.toString());
            // Reverses postRequest's layers in the opposite order: URL-decode as UTF-8, then
            // deCode. Any exception here returns SEND_ERROR_MESSAGE as plain text instead of the
            // reply.
            respString = EnCodeOrDecodeUtils.deCode((URLDecoder.decode(str.toString(), "utf-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return ProtocolUtil.SEND_ERROR_MESSAGE;
        }
        // The code sits inside the reply's "return" object, so the two fields are read in turn.
        String jsonCode = JsonHelper.getStringField(respString, "return");
        String code = JsonHelper.getStringField(jsonCode, "code");
        // For "601", the logged text reports an expired login and an intent with action "932" is
        // broadcast; the decoded reply is still returned to the caller.
        if ("601".equals(code)) {
            Logger.log(TAG, "登录信息已经过期,请重新登录");
            Intent intent = new Intent();
            intent.setAction("932");
            YjbApplication.getInstance().sendBroadcast(intent);
        }
        Logger.log(TAG, "土豪，后台返回的数据解密====" + respString);
        return respString;
    }

    /**
     * 发送post请求，返回内容追加到 recvContent
     *
     * @return 始终返回0
     */
    public static int postRequest(String path, String data, StringBuilder recvContent)
    {
        String base64Data = EnCodeOrDecodeUtils.enCode(data);
        try {
            // If this throws, the data goes out without URL encoding. UTF-8 is a charset every
            // Java platform must support, so this branch is not expected to run.
            base64Data = urlEncode(base64Data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.log(TAG, "土豪，加密后的数据====" + base64Data);

        if(useCurl)
        {
            // The curl reply is appended as returned, and 0 is returned without reaching the
            // HttpURLConnection code below.
            recvContent.append(CurlUtils.post(path,base64Data));
            return 0;
        }

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        BufferedReader reader = null;
        ByteArrayOutputStream outputSteam = null;
        try {
            urlConnection = (HttpURLConnection) new URL(path).openConnection();
            if (urlConnection != null) {
                urlConnection.setRequestMethod("POST");
            }
            urlConnection.setRequestProperty(
                    "Content-Type", "application/x-www-form-urlencoded");
            // The length is a character count. After URL encoding every character is ASCII, and
            // writeBytes emits one byte per character, so it equals the number of bytes sent.
            urlConnection.setRequestProperty("Content-Length", base64Data.length() + "");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            urlConnection.setReadTimeout(READ_TIMEOUT_MS);

            // Send post request
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.writeBytes(base64Data);
            wr.flush();
            wr.close();
            // Reading the status sends the request. For error statuses, getInputStream then throws
            // IOException, which lands in the catch below.
            urlConnection.getResponseCode();
            inputStream = urlConnection.getInputStream();

            outputSteam = new ByteArrayOutputStream();
            byte[] data1 = new byte[1024];
            int index = 0;
            while ((index = inputStream.read(data1)) != -1) {
                outputSteam.write(data1, 0, index);
                outputSteam.flush();
            }
            // The body bytes are turned into text with the platform default charset.
            recvContent.append(outputSteam.toString());


        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "HttpRequest Exception=" + e.toString());
            String code = "";
            try {
                // The error text is URL-encoded so that requestAndDecode's URLDecoder restores it:
                // "Send Message Error!" becomes "Send+Message+Error%21" here and decodes back to
                // the original.
                code = ProtocolUtil.urlEncode(ProtocolUtil.SEND_ERROR_MESSAGE);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            recvContent.append(code);
        }
        finally {
            // Cleanup runs on both success and failure. Each close has its own try, so one failure
            // does not skip the rest, and disconnect releases the connection last.
            if(inputStream != null)
            {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(reader != null)
            {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(outputSteam != null)
            {
                try {
                    outputSteam.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(urlConnection != null)
            {
                urlConnection.disconnect();
            }

        }
        return 0;
    }

    public static String urlEncode(String base64Data) throws UnsupportedEncodingException {
        // URLEncoder leaves '*' unchanged and turns spaces into '+'; the replace also
        // percent-encodes '*'. For example, "a*b c" becomes "a%2Ab+c", and the characters "+/="
        // become "%2B%2F%3D".
        return URLEncoder.encode(base64Data, "utf-8").replace("*", "%2A");
    }

    public static String md5Of3(String appkey, String phoneNum, String randomSalt) {
        String md5Abstract = "";
        // Parts are joined with no separator in this order, so ("ab","c","d") and ("a","bc","d")
        // hash the same. A null part is joined as the text "null".
        String string = appkey + phoneNum + randomSalt;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input hashes differently
            // wherever that charset differs.
            byte[] bytes = messageDigest.digest(string.getBytes());
            for (byte b : bytes) {
                // Masking with 0xFF maps a negative byte into 0 to 255, e.g. -1 becomes 255 and
                // prints "ff". Single-digit values get a leading zero, e.g. 0x0a gives "0a", so a
                // successful digest yields 32 lowercase hex digits.
                int value = b & 0xFF;
                String resultStr = Integer.toHexString(value);
                if (resultStr.length() == 1) {
                    resultStr = "0" + resultStr;
                }
                md5Abstract += resultStr;
            }
        } catch (NoSuchAlgorithmException e1) {
            // If MD5 were unavailable, the method returns an empty string instead of throwing.
            e1.printStackTrace();
        }
        return md5Abstract;
    }

    public static String md5Of4(String appId, String appkey, String phoneNum, String randomSalt) {
        String md5Abstract = "";
        // Same as md5Of3 with appId prepended; changing the argument order changes the hash.
        String string = appId + appkey + phoneNum + randomSalt;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = messageDigest.digest(string.getBytes());
            for (byte b : bytes) {
                int value = b & 0xFF;
                String resultStr = Integer.toHexString(value);
                if (resultStr.length() == 1) {
                    resultStr = "0" + resultStr;
                }
                md5Abstract += resultStr;
            }
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        return md5Abstract;
    }

    /**
     * Hashes the string alone; a null argument throws NullPointerException at getBytes().
     */
    public static String md5(String string) {
        String md5Abstract = "";

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = messageDigest.digest(string.getBytes());
            for (byte b : bytes) {
                int value = b & 0xFF;
                String resultStr = Integer.toHexString(value);
                if (resultStr.length() == 1) {
                    resultStr = "0" + resultStr;
                }
                md5Abstract += resultStr;
            }
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        return md5Abstract;
    }
}
