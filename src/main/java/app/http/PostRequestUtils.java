/*
 * Sends POST requests to the server and turns the replies into text. Each public post method
 * builds the URL and calls a private sender, which encodes the body (enCode, then URL form
 * encoding). The sender transmits it through CurlUtils or HttpURLConnection, as the shared
 * USE_CURL flag selects, and appends the raw reply to a StringBuilder. The caller then URL-decodes
 * and deCodes that reply and checks its nested return code, while postRaw and doPostRaw skip every
 * encoding and decoding step. Decoding failures, and transport failures in the HttpURLConnection
 * branch, come back as the ERROR_MESSAGE text rather than as exceptions.
 */
package app.http;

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

public class PostRequestUtils {
    private static final String TAG = "PostRequestUtils";
    // 请求失败时的信息
    public static final String ERROR_MESSAGE = "SEND_MSG_ERROR";
    private static final String BASE_URL = ApiUrls.MAIN_URL;
    /**
     * This switch is read on every request: true sends bodies through CurlUtils.post, false
     * through the HttpURLConnection branch. Because it is a mutable static, changing it affects
     * all later calls.
     */
    public static boolean USE_CURL = true;

    /**
     * Posts to BASE_URL plus relative. doPost encodes and sends the body, then the reply is
     * URL-decoded, passed to deCode, and the decoded text is returned. On a transport failure in
     * the HttpURLConnection branch, the reply is the error marker, which goes through the same
     * decoding.
     */
    public static String postRelative(String data, String relative) {
        StringBuilder response = new StringBuilder();
        String url = BASE_URL + relative;
        doPost(url, data, response);
        Logger.log(TAG, "url address=" + url);
        String result;
        try {
            // Decoding reverses doPost's encoding: URL-decoding first, then deCode. Any exception
            // thrown here ends the call with ERROR_MESSAGE.
            result = EnCodeOrDecodeUtils.deCode(URLDecoder.decode(response.toString(), "utf-8"));
            Logger.log(TAG, "解码解密后数据1=" + result);
        }
        catch (Exception e) {
            e.printStackTrace();
            return ERROR_MESSAGE;
        }

        // Reads the "code" field of the nested "return" object. When it equals "601", a
        // token-expiry message is logged and an Intent with action "932" is broadcast through the
        // application instance, but the decoded result is still returned.
        String return2 = JsonHelper.getString2(result, "return");
        if (JsonHelper.getString2(return2, "code").equals("601")) {
            Logger.log(TAG, "Token 已经过期,请重新登录");

            Intent mIntent = new Intent();
            mIntent.setAction("932");
            YjbApplication.getInstance().sendBroadcast(mIntent);
        }

        return result;
    }

    /**
     * Same flow as postRelative, except that the base address is the caller's prefix, used as
     * given with no fallback to BASE_URL.
     */
    public static String postWithPrefix(String data, String relative, String prefix) {
        StringBuilder response = new StringBuilder();
        String url = prefix + relative;
        doPost(url, data, response);
        Logger.log(TAG, "url address2=" + url);

        String result;
        try {
            result = EnCodeOrDecodeUtils.deCode(URLDecoder.decode(response.toString(), "utf-8"));
            Logger.log(TAG, "解码解密后数据2=" + result);
        }
        catch (Exception e) {
            e.printStackTrace();
            return ERROR_MESSAGE;
        }

        String return2 = JsonHelper.getString2(result, "return");
        if (JsonHelper.getString2(return2, "code").equals("601")) {
            Logger.log(TAG, "Token 已经过期,请重新登录");

            Intent mIntent = new Intent();
            mIntent.setAction("932");
            YjbApplication.getInstance().sendBroadcast(mIntent);
        }

        return result;
    }

    /**
     * Like postWithPrefix, but a null or empty prefix falls back to BASE_URL. readTime and conTime
     * carry millisecond timeouts as decimal strings and pass to doPostWithTimeouts, whose defaults
     * depend on the transport.
     */
    public static String postWithTimeouts(String data, String relative, String prefix, String readTime, String conTime) {
        StringBuilder response = new StringBuilder();
        String url = (TextUtils.isEmpty(prefix) ? BASE_URL : prefix) + relative;
        doPostWithTimeouts(url, data, readTime, conTime, response);
        Logger.log(TAG, "url address3=" + prefix + relative);

        String result;
        try {
            result = EnCodeOrDecodeUtils.deCode(URLDecoder.decode(response.toString(), "utf-8"));
            Logger.log(TAG, "解码解密后数据3=" + result);
        }
        catch (Exception e) {
            e.printStackTrace();
            return ERROR_MESSAGE;
        }

        String return2 = JsonHelper.getString2(result, "return");
        if (JsonHelper.getString2(return2, "code").equals("601")) {
            Logger.log(TAG, "Token 已经过期,请重新登录");

            Intent mIntent = new Intent();
            mIntent.setAction("932");
            YjbApplication.getInstance().sendBroadcast(mIntent);
        }

        return result;
    }

    /**
     * 发送post请求
     *
     */
    private static int doPost(String address, String values, StringBuilder outValue) {
        String line = "";
        StringBuilder encValue = new StringBuilder();

        try {
            line = EnCodeOrDecodeUtils.enCode(values);
            encValue.append(urlEncode(line));
        }
        catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return 0;
        }

        // The curl branch passes the encoded body to CurlUtils.post without timeouts and appends
        // whatever string it returns.
        if (USE_CURL) {
            String s = CurlUtils.post(address, encValue.toString());
            outValue.append(s);
        } else {
            String url = address;
            String body = encValue.toString();
            HttpURLConnection urlConnection = null;
            InputStream in = null;
            ByteArrayOutputStream bos = null;
            BufferedReader br = null;

            try {
                URL serverUrl = new URL(url);
                // openConnection does not connect yet, so every property below must be set before
                // getOutputStream, which opens the connection.
                urlConnection = (HttpURLConnection) serverUrl.openConnection();

                // 以POST方式提交表单
                if (null != urlConnection) {
                    urlConnection.setRequestMethod("POST");
                }
                // post方式不能使用缓存
                urlConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                // The character count serves as the byte length. This matches the bytes sent
                // because the URL-encoded body is pure ASCII and writeBytes writes one byte per
                // char.
                urlConnection.setRequestProperty("Content-Length",
                        "" + body.length());
                urlConnection.setRequestProperty("charset", "utf-8");  //设置请求内容字符编码
                urlConnection.setUseCaches(false);
                // 配置本次连接的Content-type，配置为application/x-www-form-urlencoded的
                // 意思是正文是urlencoded编码过的form参数，下面我们可以看到我们对正文内容使用URLEncoder.encode
                // 进行编码
                // 表单数据已经经过URL编码,所以不用进行URL编码了

                //attempt to write output to a URL connection that doesn't support output
                //若要向 URLConnection 写入一些输出，请使用 setDoOutput 方法将 doOutput 字段设置为 true
                // 设置是否从httpUrlConnection读入，默认情况下是true;
                urlConnection.setDoInput(true);
                // 设置是否向httpUrlConnection输出，因为这个是post请求，参数要放在
                // http正文内,因此需要设为true, 默认情况下是false;
                urlConnection.setDoOutput(true);
                // 设置连接超时的时间
                urlConnection.setConnectTimeout(ApiUrls.CONNECT_TIMEOUT);
                // 同上，读取数据的超时时间
                urlConnection.setReadTimeout(ApiUrls.READ_TIMEOUT);

                //向URL写入
                DataOutputStream output = new DataOutputStream(urlConnection.getOutputStream());
                output.writeBytes(body);
                output.flush();
                // The body stream is closed before getResponseCode, so the request is complete
                // before the reply is awaited.
                output.close();

                // For a status of 400 or above, getInputStream throws IOException, which lands in
                // the catch and yields the error marker instead of the error body.
                int resPonseCode = urlConnection.getResponseCode();
                Logger.log(TAG, "resPonseCode=" + String.valueOf(resPonseCode));
                in = urlConnection.getInputStream();
                bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;

                // Gathers the whole reply in 1024-byte chunks; bos.toString() then decodes it with
                // the platform default charset.
                while ((n = in.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                    bos.flush();
                }

                outValue.append(bos.toString());

                return 0;
            }
            catch (Exception e) {
                e.printStackTrace();
                Logger.log(TAG, "HttpRequest Exception1=" + e.toString());
                try {
                    // On failure the reply becomes the URL-encoded ERROR_MESSAGE. It holds only
                    // letters and underscores, so encoding leaves it unchanged and the caller's
                    // URL-decoding yields "SEND_MSG_ERROR" again.
                    outValue.append(urlEncode(ERROR_MESSAGE));
                }
                catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

            }
            finally {
                // Each resource is closed in its own try, so a failure closing one does not skip
                // the others.
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (br != null) {
                    try {
                        br.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (bos != null) {
                    try {
                        bos.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (urlConnection != null) {
                    // disconnect runs in every outcome of this branch, including after the return
                    // 0 inside the try block.
                    urlConnection.disconnect();
                }
            }
        }
        return 0;
    }

    /**
     * Works like doPost except for timeouts. A null or empty readTime or conTime defaults to 35000
     * ms in the curl branch but to the 15000 ms from ApiUrls in the HttpURLConnection branch, so
     * the transport flag changes the effective default.
     */
    private static int doPostWithTimeouts(String address, String values
            , String readTime, String conTime, StringBuilder outValue) {
        StringBuilder encValue = new StringBuilder();
        String line = "";

        try {
            line = EnCodeOrDecodeUtils.enCode(values);
            encValue.append(urlEncode(line));
        }
        catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return 0;
        }

        if (USE_CURL) {
            // conTime and readTime must be decimal millisecond strings: "20000" gives 20000 ms. A
            // non-numeric value makes Integer.valueOf throw NumberFormatException, which here is
            // not caught inside this method.
            int msConnection = TextUtils.isEmpty(conTime) ? 35000 : Integer.valueOf(conTime);
            int msReadTimeout = TextUtils.isEmpty(readTime) ? 35000 : Integer.valueOf(readTime);
            String s = CurlUtils.post(address, encValue.toString(), msConnection, msReadTimeout);
            outValue.append(s);
        } else {
            String url = address;
            String body = encValue.toString();
            HttpURLConnection urlConnection = null;
            InputStream in = null;
            ByteArrayOutputStream bos = null;
            BufferedReader br = null;

            try {
                URL serverUrl = new URL(url);
                urlConnection = (HttpURLConnection) serverUrl.openConnection();

                // 以POST方式提交表单
                if (null != urlConnection) {
                    urlConnection.setRequestMethod("POST");
                }
                // post方式不能使用缓存
                urlConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("Content-Length",
                        "" + body.length());
                urlConnection.setRequestProperty("charset", "utf-8");  //设置请求内容字符编码
                urlConnection.setUseCaches(false);
                // 配置本次连接的Content-type，配置为application/x-www-form-urlencoded的
                // 意思是正文是urlencoded编码过的form参数，下面我们可以看到我们对正文内容使用URLEncoder.encode
                // 进行编码
                // 表单数据已经经过URL编码,所以不用进行URL编码了

                //attempt to write output to a URL connection that doesn't support output
                //若要向 URLConnection 写入一些输出，请使用 setDoOutput 方法将 doOutput 字段设置为 true
                // 设置是否从httpUrlConnection读入，默认情况下是true;
                urlConnection.setDoInput(true);
                // 设置是否向httpUrlConnection输出，因为这个是post请求，参数要放在
                // http正文内,因此需要设为true, 默认情况下是false;
                urlConnection.setDoOutput(true);
                // 设置连接超时的时间
                urlConnection.setConnectTimeout(TextUtils.isEmpty(conTime) ? ApiUrls.CONNECT_TIMEOUT : Integer.valueOf(conTime));
                // 同上，读取数据的超时时间
                urlConnection.setReadTimeout(TextUtils.isEmpty(readTime) ? ApiUrls.READ_TIMEOUT : Integer.valueOf(readTime));

                //向URL写入
                DataOutputStream output = new DataOutputStream(urlConnection.getOutputStream());
                // One byte per char is enough here because the URL-encoded body contains only
                // ASCII.
                output.writeBytes(body);
                output.flush();
                output.close();

                int resPonseCode = urlConnection.getResponseCode();
                Logger.log(TAG, "resPonseCode=" + String.valueOf(resPonseCode));
                in = urlConnection.getInputStream();
                bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;

                while ((n = in.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                    bos.flush();
                }

                outValue.append(bos.toString());

                return 0;
            }
            catch (Exception e) {
                e.printStackTrace();
                Logger.log(TAG, "HttpRequest Exception2=" + e.toString());
                try {
                    outValue.append(urlEncode(ERROR_MESSAGE));
                }
                catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (br != null) {
                    try {
                        br.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (bos != null) {
                    try {
                        bos.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return 0;
    }

    /**
     * Form-encodes line as UTF-8 and also escapes '*', which URLEncoder leaves as is: "a*b c"
     * becomes "a%2Ab+c".
     */
    private static String urlEncode(String line) throws UnsupportedEncodingException {
        return URLEncoder.encode(line, "utf-8").replace("*", "%2A");
    }

    /**
     * Posts data exactly as given, with neither enCode nor URL encoding, and returns the reply
     * without URL-decoding, deCode or the "601" check. The address is prefix plus relative, with
     * no fallback.
     */
    public static String postRaw(String data, String relative, String prefix) {
        StringBuilder outValue = new StringBuilder();
        String url = prefix + relative;
        doPostRaw(url, data, outValue);
        Logger.log(TAG, "url address2=" + url);

        String result;
        try {
            // After a failed HttpURLConnection request, this text is the error marker appended by
            // doPostRaw, which equals ERROR_MESSAGE.
            result = outValue.toString();
            Logger.log(TAG, "解码后数据2=" + result);
        }
        catch (Exception e) {
            e.printStackTrace();
            result = ERROR_MESSAGE;
        }
        return result;
    }

    /**
     * Sends values unchanged, so unlike doPost the body may contain non-ASCII characters. It is
     * therefore converted to UTF-8 bytes once, and those bytes drive both Content-Length and the
     * write.
     */
    private static int doPostRaw(String address, String values, StringBuilder outValue) {
        StringBuilder encValue = new StringBuilder();
        encValue.append(values);

        if (USE_CURL) {
            String s = CurlUtils.post(address, encValue.toString());
            outValue.append(s);
        } else {
            String url = address;
            String body = encValue.toString();
            HttpURLConnection urlConnection = null;
            InputStream in = null;
            ByteArrayOutputStream bos = null;
            BufferedReader br = null;

            try {
                URL serverUrl = new URL(url);
                urlConnection = (HttpURLConnection) serverUrl.openConnection();

                // 以POST方式提交表单
                if (null != urlConnection) {
                    urlConnection.setRequestMethod("POST");
                }
                // post方式不能使用缓存
                urlConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                // For example, "é" is one char but two UTF-8 bytes, so Content-Length is 2,
                // matching what write sends.
                byte[] bodyBytes = body.getBytes("utf-8");
                urlConnection.setRequestProperty("Content-Length",
                        "" + bodyBytes.length);
                urlConnection.setUseCaches(false);

                //attempt to write output to a URL connection that doesn't support output
                //若要向 URLConnection 写入一些输出，请使用 setDoOutput 方法将 doOutput 字段设置为 true
                // 设置是否从httpUrlConnection读入，默认情况下是true;
                urlConnection.setDoInput(true);
                // 设置是否向httpUrlConnection输出，因为这个是post请求，参数要放在
                // http正文内,因此需要设为true, 默认情况下是false;
                urlConnection.setDoOutput(true);
                // 设置连接超时的时间
                urlConnection.setConnectTimeout(ApiUrls.CONNECT_TIMEOUT);
                // 同上，读取数据的超时时间
                urlConnection.setReadTimeout(ApiUrls.READ_TIMEOUT);

                //向URL写入
                DataOutputStream output = new DataOutputStream(urlConnection.getOutputStream());
                output.write(bodyBytes);
                output.flush();
                output.close();

                int resPonseCode = urlConnection.getResponseCode();
                Logger.log(TAG, "resPonseCode=" + String.valueOf(resPonseCode));
                in = urlConnection.getInputStream();
                bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;

                while ((n = in.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                    bos.flush();
                }

                outValue.append(bos.toString());

                return 0;
            }
            catch (Exception e) {
                e.printStackTrace();
                Logger.log(TAG, "HttpRequest2 Exception=" + e.toString());
                try {
                    outValue.append(urlEncode(ERROR_MESSAGE));
                }
                catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (br != null) {
                    try {
                        br.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (bos != null) {
                    try {
                        bos.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return 0;
    }
}
