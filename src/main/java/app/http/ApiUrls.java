/*
 * Holds the base server addresses and the 15000 ms connect and read timeouts that the POST helpers
 * use when no timeout is given.
 */
package app.http;

/**
 * 请求地址url
 *
 */
public class ApiUrls {
    public static final String MAIN_URL = "http://main.example/";
    public static final String TUHAO_API_URL = "http://tuhao.example/tuhaoapi/";

    public static final String FINA_TEST_URL = "http://fina-test.example/";
    public static final int CONNECT_TIMEOUT = 15 * 1000;// 连接时间
    public static final int READ_TIMEOUT = 15 * 1000;// 读取时间超时
}
