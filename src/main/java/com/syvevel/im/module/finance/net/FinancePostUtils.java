/*
 * Sends encrypted form-style POST requests and returns the decrypted reply text. Each public
 * method builds the target URL and hands the payload to doPost or doPostWithTimeouts. Those
 * helpers run EnCodeOrDecodeUtils.enCode and then urlEncode on it, and append the raw reply to a
 * StringBuilder the caller owns. The caller then URL-decodes and deCodes that reply. The static
 * USE_CURL flag, read by both helpers, picks between CurlUtils and an HttpURLConnection request;
 * after decoding, a return.code of 601 triggers an application-wide broadcast before the text is
 * returned, and any decoding failure returns ERROR_MESSAGE instead of throwing.
 */
package com.syvevel.im.module.finance.net;

import android.content.Intent;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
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

public class FinancePostUtils
{
    // post请求总url
    private static final String BASE_URL = "http://finance.example/";

    // 是否使用curl发送请求
    public static boolean USE_CURL = true;

    private static final String TAG = "PostRequestUtils";

    /**
     * Marker returned by the public methods when decoding fails; the HttpURLConnection path also
     * appends its URL-encoded form in place of a reply when the request throws.
     */
    public static final String ERROR_MESSAGE = "SEND_MSG_ERROR";

    /**
     * post请求
     * 
     * @param urlAddress
     *            请求的url地址
     * @param postData
     *            post请求所需要的参数
     * @return 请求之后返回的数据
     */
    public static String postRequest(String postData, String urlAddress)
    {
        String msg = "";
        StringBuilder jsonStr = new StringBuilder();

        // No separator is added here and BASE_URL already ends with a slash, so a leading slash in
        // urlAddress would produce a double slash in the final URL.
        String finanURL = FinancePostUtils.BASE_URL + urlAddress;
        // The int that doPost returns is ignored; only what it appended to jsonStr matters, and
        // that may be an error marker rather than a server reply.
        doPost(finanURL, postData, jsonStr);
        Logger.log(TAG, "url address=" + finanURL);
        try
        {
            // 先url解码，在解密
            String url_decode_msg_recv = URLDecoder.decode(jsonStr.toString(), "utf-8");
            msg = EnCodeOrDecodeUtils.deCode(url_decode_msg_recv);
            Logger.log(TAG, "解码解密后数据1=" + msg);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any exception from either decoding step lands here and returns the marker without
            // checking the reply code.
            msg = ERROR_MESSAGE;
            return msg;
        }
        String returnStr = JsonHelper.getString2(msg, "return");
        // Reads the nested field return.code from the decoded JSON, and the value is compared as a
        // string, not as a number.
        String code = JsonHelper.getString2(returnStr, "code");
        if (code.equals("601"))
        {
            Logger.log(TAG, "Token 已经过期,请重新登录");
            Intent intent = new Intent();
            intent.setAction("932");
            // The broadcast goes out through the application instance, so any receiver registered
            // for action 932 is notified; the decoded message is still returned to the caller
            // afterwards.
            YjbApplication.getInstance().sendBroadcast(intent);
        }
        return msg;
    }

    /**
     * Same flow as postRequest, but the caller supplies the base URL, which is prepended as given
     * with no fallback, so a null urlBase becomes the text null at the start of the URL.
     */
    public static String postRequestWithBase(String postData, String urlAddress, String urlBase)
    {
        String msg = "";
        StringBuilder jsonStr = new StringBuilder();

        String finanURL = urlBase + urlAddress;
        // 上传到服务器
        doPost(finanURL, postData, jsonStr);
        Logger.log(TAG, "url address2=" + finanURL);
        try
        {
            // 先url解码，在解密
            String url_decode_msg_recv = URLDecoder.decode(jsonStr.toString(), "utf-8");
            msg = EnCodeOrDecodeUtils.deCode(url_decode_msg_recv);
            Logger.log(TAG, "解码解密后数据2=" + msg);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            msg = ERROR_MESSAGE;
            return msg;
        }
        String returnStr = JsonHelper.getString2(msg, "return");
        String code = JsonHelper.getString2(returnStr, "code");
        if (code.equals("601"))
        {
            Logger.log(TAG, "Token 已经过期,请重新登录");
            Intent intent = new Intent();
            intent.setAction("932");
            YjbApplication.getInstance().sendBroadcast(intent);
        }
        return msg;
    }

    /**
     * Like postRequestWithBase, but an empty or null urlBase falls back to BASE_URL. The two
     * timeouts arrive as decimal strings that doPostWithTimeouts parses, using its defaults when a
     * string is empty or null.
     */
    public static String postRequestWithTimeout(String postData, String urlAddress, String urlBase, String readTimeout,
            String connectTimeout)
    {
        String msg = "";
        StringBuilder jsonStr = new StringBuilder();

        String finanURL = "";
        if (TextUtils.isEmpty(urlBase))
        {
            finanURL = FinancePostUtils.BASE_URL + urlAddress;
        }
        else
        {
            finanURL = urlBase + urlAddress;
        }
        // 上传到服务器
        doPostWithTimeouts(finanURL, postData, readTimeout, connectTimeout, jsonStr);
        Logger.log(TAG, "url address3=" + urlBase + urlAddress);
        try
        {
            // 先url解码，在解密
            String url_decode_msg_recv = URLDecoder.decode(jsonStr.toString(), "utf-8");
            msg = EnCodeOrDecodeUtils.deCode(url_decode_msg_recv);
            Logger.log(TAG, "解码解密后数据3=" + msg);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            msg = ERROR_MESSAGE;
            return msg;
        }

        String returnStr = JsonHelper.getString2(msg, "return");
        String code = JsonHelper.getString2(returnStr, "code");
        if (code.equals("601"))
        {
            Logger.log(TAG, "Token 已经过期,请重新登录");
            Intent intent = new Intent();
            intent.setAction("932");
            YjbApplication.getInstance().sendBroadcast(intent);
        }
        return msg;
    }

    /**
     * 做post请求
     * 
     * @param url
     *            请求的url
     * @param postData
     *            post请求所需要的参数
     * @param recvData
     *            返回的数据
     * @return 始终返回0
     */
    private static int doPostWithTimeouts(String url, String postData, String readTimeout, String connectTimeout,
            StringBuilder recvData)
    {
        int resCode = -1;
        // Encryption runs before URL encoding, the mirror of the decode order used by the public
        // callers.
        String msg_encode = EnCodeOrDecodeUtils.enCode(postData);

        StringBuilder query_string = new StringBuilder();
        try
        {
            query_string.append(urlEncode(msg_encode));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // in practice; if it is reached, recvData stays empty and the caller decodes an empty
            // string.
            return 0;
        }
        if (USE_CURL)
        {
            // Empty or null timeout strings become 35000 for CurlUtils. A non-numeric string makes
            // Integer.valueOf throw NumberFormatException here, outside any try, so it propagates
            // through postRequestWithTimeout to its caller.
            recvData.append(CurlUtils.post(url, query_string.toString(),
                    TextUtils.isEmpty(connectTimeout) ? 35000 : Integer.valueOf(connectTimeout),
                    TextUtils.isEmpty(readTimeout) ? 35000 : Integer.valueOf(readTimeout)));
        }
        else
        {
            String setHeadData = query_string.toString();
            InputStream inputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            HttpURLConnection postUrlConn = null;
            BufferedReader reader = null;
            DataOutputStream outStrem = null;

            try
            {

                URL httpUrl = new URL(url);
                postUrlConn = (HttpURLConnection) httpUrl.openConnection();
                if (postUrlConn != null)
                {
                    postUrlConn.setRequestMethod("POST");
                }
                postUrlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body is URL-encoded and therefore pure ASCII, so its character count equals
                // its byte count, and writeBytes, which keeps only the low byte of each char,
                // sends it unchanged.
                postUrlConn.setRequestProperty("Content-Length", "" + setHeadData.length());
                postUrlConn.setRequestProperty("charset", "utf-8");
                postUrlConn.setUseCaches(false);
                postUrlConn.setDoInput(true);
                postUrlConn.setDoOutput(true);
                // HttpURLConnection timeouts are in milliseconds. The defaults here are 15000,
                // lower than the 35000 given to CurlUtils, and a non-numeric value is caught below
                // and turned into the error marker.
                postUrlConn.setConnectTimeout(TextUtils.isEmpty(connectTimeout) ? 1000 * 15 : Integer
                        .valueOf(connectTimeout));
                postUrlConn.setReadTimeout(TextUtils.isEmpty(readTimeout) ? 1000 * 15 : Integer.valueOf(readTimeout));
                outStrem = new DataOutputStream(postUrlConn.getOutputStream());
                outStrem.writeBytes(query_string.toString());
                outStrem.flush();
                outStrem.close();
                // getResponseCode sends the request and waits for the status; the code is only
                // logged and does not choose a path.
                resCode = postUrlConn.getResponseCode();

                Logger.log(TAG, "resPonseCode=" + String.valueOf(resCode));

                // For HTTP error statuses getInputStream throws, so a 4xx or 5xx reply reaches the
                // catch block and becomes the error marker rather than its body.
                inputStream = postUrlConn.getInputStream();
                byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len = 0;
                // Copies the body in 1024-byte chunks until read returns -1 at end of stream.
                while ((len = inputStream.read(buf)) != -1)
                {
                    byteArrayOutputStream.write(buf, 0, len);
                    byteArrayOutputStream.flush();
                }

                // ByteArrayOutputStream.toString decodes the bytes with the platform default
                // charset.
                recvData.append(byteArrayOutputStream.toString());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Logger.log(TAG, "HttpRequest Exception2=" + ex.toString());
                String msg_seg_encode = "";
                try
                {
                    msg_seg_encode = urlEncode(ERROR_MESSAGE);
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                // The marker is appended URL-encoded so the caller's URLDecoder step turns it back
                // into plain ERROR_MESSAGE text; if encoding fails, an empty string is appended
                // instead.
                recvData.append(msg_seg_encode);
            }
            finally
            {
                // Runs on success and failure alike to release the streams and the connection, and
                // each close has its own catch so one failure does not stop the rest.
                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (byteArrayOutputStream != null)
                {
                    try
                    {
                        byteArrayOutputStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (postUrlConn != null)
                {
                    postUrlConn.disconnect();
                }
            }

        }
        return 0;
    }

    /**
     * 做post请求
     * 
     * @param url
     *            请求的url
     * @param postData
     *            post请求所需要的参数
     * @param recvData
     *            返回的数据
     * @return 始终返回0
     */
    private static int doPost(String url, String postData, StringBuilder recvData)
    {
        int resCode = -1;
        String msg_encode = EnCodeOrDecodeUtils.enCode(postData);

        StringBuilder query_string = new StringBuilder();
        try
        {
            query_string.append(urlEncode(msg_encode));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return 0;
        }
        if (USE_CURL)
        {
            // Unlike doPostWithTimeouts, no timeout values are passed to CurlUtils here.
            recvData.append(CurlUtils.post(url, query_string.toString()));
        }
        else
        {
            String setHeadData = query_string.toString();
            InputStream inputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            HttpURLConnection postUrlConn = null;
            BufferedReader reader = null;
            DataOutputStream outStrem = null;
            try
            {

                URL httpUrl = new URL(url);
                postUrlConn = (HttpURLConnection) httpUrl.openConnection();
                if (postUrlConn != null)
                {
                    postUrlConn.setRequestMethod("POST");
                }
                postUrlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                postUrlConn.setRequestProperty("Content-Length", "" + setHeadData.length());
                postUrlConn.setRequestProperty("charset", "utf-8");
                postUrlConn.setUseCaches(false);
                postUrlConn.setDoInput(true);
                postUrlConn.setDoOutput(true);
                // Fixed 15000 ms limits for both connecting and reading, the same defaults
                // doPostWithTimeouts uses when it is given no values.
                postUrlConn.setConnectTimeout(1000 * 15);
                postUrlConn.setReadTimeout(1000 * 15);
                outStrem = new DataOutputStream(postUrlConn.getOutputStream());
                outStrem.writeBytes(query_string.toString());
                outStrem.flush();
                outStrem.close();
                resCode = postUrlConn.getResponseCode();

                Logger.log(TAG, "resPonseCode=" + String.valueOf(resCode));

                inputStream = postUrlConn.getInputStream();
                byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buf)) != -1)
                {
                    byteArrayOutputStream.write(buf, 0, len);
                    byteArrayOutputStream.flush();
                }

                recvData.append(byteArrayOutputStream.toString());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Logger.log(TAG, "HttpRequest Exception1=" + ex.toString());
                String msg_seg_encode = "";
                try
                {
                    msg_seg_encode = urlEncode(ERROR_MESSAGE);
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                recvData.append(msg_seg_encode);
            }
            finally
            {
                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (byteArrayOutputStream != null)
                {
                    try
                    {
                        byteArrayOutputStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (postUrlConn != null)
                {
                    postUrlConn.disconnect();
                }
            }

        }
        return 0;
    }

    /**
     * Percent-encodes str as UTF-8 form data, then also escapes '*', which URLEncoder leaves as
     * is; for example "a*b c" becomes "a*b+c" and then "a%2Ab+c".
     */
    private static String urlEncode(String str) throws UnsupportedEncodingException
    {

        String result = URLEncoder.encode(str, "utf-8");
        return result.replace("*", "%2A");
    }
}
