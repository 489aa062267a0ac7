package com.syvevel.curl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts an already encoded form body and returns the reply body as text. A failed post returns
 * "SEND_MSG_ERROR", the text the callers' own HttpURLConnection branches append on failure.
 */
public class CurlUtils {
    private static final String ERROR_MESSAGE = "SEND_MSG_ERROR";
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    public static String post(String url, String body) {
        return post(url, body, CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    public static String post(String url, String body, int msConnection, int msReadTimeout) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("charset", "utf-8");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(msConnection);
            connection.setReadTimeout(msReadTimeout);
            byte[] data = body.getBytes("utf-8");
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return ERROR_MESSAGE;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            in.close();
            return bos.toString("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR_MESSAGE;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
