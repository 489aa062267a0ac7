/*
 * Computes MD5 digests of UTF-8 text and returns them as lowercase hex strings. The three
 * overloads differ only in how many strings they join before hashing, so md5("a","b","c") and
 * md5("abc") give the same 32-character result. Each call creates its own MessageDigest, so calls
 * share no state. If the MD5 algorithm is unavailable, the stack trace is printed and an empty
 * string is returned instead of a digest.
 */
package app.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * MD5加密
     *
     */
    public static String md5(String str1, String str2, String info) {
        // The strings are joined with no separator, so ("ab","c","") and ("a","bc","") hash alike,
        // and a null argument adds the text "null".
        String str = str1 + str2 + info;
        try {
            // 生成实现指定摘要算法的 MessageDigest 对象。
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 使用指定的字节数组更新摘要。
            md.update(str.getBytes(StandardCharsets.UTF_8));
            //md.digest() 该摘要已确定,重置。
            StringBuilder buf = new StringBuilder();

            for (byte b : md.digest()) {
                //返回字符串表示该参数的整数值十六进制
                String toHexString = Integer.toHexString(b & 0xff);
                // Single digits are padded so each byte yields exactly two characters: byte 10
                // gives "a", written as "0a", and the 16 digest bytes make 32 characters.
                buf.append(toHexString.length() == 1 ? "0" + toHexString : toHexString);
            }
            return buf.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String md5(String str1, String str2, String info, String str3) {
        String str = str1 + str2 + info + str3;
        try {
            // 生成实现指定摘要算法的 MessageDigest 对象。
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 使用指定的字节数组更新摘要。
            md.update(str.getBytes(StandardCharsets.UTF_8));
            //md.digest() 该摘要已确定,重置。
            StringBuilder buf = new StringBuilder();

            for (byte b : md.digest()) {
                //返回字符串表示该参数的整数值十六进制
                String toHexString = Integer.toHexString(b & 0xff);
                buf.append(toHexString.length() == 1 ? "0" + toHexString : toHexString);
            }
            return buf.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String md5(String str) {
        try {
            // 生成实现指定摘要算法的 MessageDigest 对象。
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 使用指定的字节数组更新摘要。
            md.update(str.getBytes(StandardCharsets.UTF_8));
            //md.digest() 该摘要已确定,重置。
            StringBuilder buf = new StringBuilder();

            for (byte b : md.digest()) {
                //返回字符串表示该参数的整数值十六进制
                String toHexString = Integer.toHexString(b & 0xff);
                buf.append(toHexString.length() == 1 ? "0" + toHexString : toHexString);
            }
            return buf.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
