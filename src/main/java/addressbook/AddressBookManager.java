package addressbook;

import java.nio.charset.Charset;

/**
 * Turns names into the letters that contact lists sort and index by. Latin letters and digits
 * stay as they are; each Chinese character becomes the initial of its pinyin, found from its
 * place in the GB2312 table (whose first level is ordered by pinyin). Other characters stay as
 * they are, so they sort under "#". An empty name gives "".
 */
public class AddressBookManager {

    private static final int[] LETTER_START = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614,
            48119, 49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980,
            53689, 54481, 55290};
    private static final char[] LETTERS = "abcdefghjklmnopqrstwxyz".toCharArray();

    private static AddressBookManager instance;

    private final Charset gb2312 = Charset.forName("GB2312");

    public static synchronized AddressBookManager getInstance() {
        if (instance == null) {
            instance = new AddressBookManager();
        }
        return instance;
    }

    public String getSpelling(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(convert(text.charAt(i)));
        }
        return sb.toString();
    }

    public String getPinyin(String text) {
        return getSpelling(text);
    }

    public String toPinyin(String text) {
        return getSpelling(text);
    }

    public String getSortKey(String text) {
        return getSpelling(text);
    }

    private char convert(char c) {
        if (c < 128) {
            return c;
        }
        byte[] bytes = String.valueOf(c).getBytes(gb2312);
        if (bytes.length < 2) {
            return c;
        }
        int code = (bytes[0] & 0xff) * 256 + (bytes[1] & 0xff);
        for (int i = 0; i < LETTERS.length; i++) {
            if (code >= LETTER_START[i] && code < LETTER_START[i + 1]) {
                return LETTERS[i];
            }
        }
        return c;
    }
}
