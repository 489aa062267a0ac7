/*
 * Provides two blocking HTTP GET helpers over HttpURLConnection, each with fixed 8-second connect
 * and read timeouts and each disconnecting in a finally block. httpGet returns the body as text
 * and reports any failure by returning the ERROR_MESSAGE marker, while downloadBytes returns the
 * raw body bytes and lets IOException reach the caller.
 */
package app.http;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP客户端工具类 用于发送一些HTTP请求，和请求返回数据的处理
 *
 */
public class HttpUtils {
    // 请求失败时的信息
    public static final String ERROR_MESSAGE = "SEND_MSG_ERROR";

    /**
     * 发送get请求
     *
     */
    public static String httpGet(String uri) {
        URL url = null;
        HttpURLConnection conn = null;

        InputStream in = null;
        BufferedReader br = null;
        StringBuffer sb = null;

        try {
            url = new URL(uri);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(8000); // 设置连接超时，MilliSeconds
            conn.setReadTimeout(8000); // 设置底层读取超时 MilliSeconds

            // 开始获取数据
            in = conn.getInputStream();
            br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            sb = new StringBuffer();

            String line = null;
            // Lines are appended without their terminators, so a body of "a\nb" comes back as
            // "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            br.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // This is reached only after an exception, so callers must compare the result with
        // ERROR_MESSAGE to tell a failure from a real body.
        return ERROR_MESSAGE;
    }

    /**
     * 下载数据（如图片）的全部字节
     */
    public static byte[] downloadBytes(String uri) throws java.io.IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(8000);
        try (InputStream in = conn.getInputStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8192-byte chunks until read returns -1 at end of stream;
            // try-with-resources closes the stream before finally disconnects.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
