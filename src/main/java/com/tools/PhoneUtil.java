package com.tools;

import java.util.regex.Pattern;

/** The input rules of the sign-up, log-in, contact and real-name forms. */
public class PhoneUtil {

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 6 to 16 letters and digits. */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
    /** Letters, digits and underscores only. */
    private static final Pattern USERNAME = Pattern.compile("^[A-Za-z0-9_]+$");
    /** A resident ID number: 15 digits, or 17 digits and a check digit or X. */
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private PhoneUtil() {
    }

    private static boolean matches(Pattern pattern, String text) {
        return text != null && pattern.matcher(text).matches();
    }

    public static boolean isMobileNumber(String number) {
        return matches(MOBILE, number);
    }

    public static boolean isPhoneNumber(String number) {
        return matches(MOBILE, number);
    }

    public static boolean isValidNumber(String number) {
        return matches(MOBILE, number);
    }

    public static boolean isValidPhone(String number) {
        return matches(MOBILE, number);
    }

    public static boolean isComplexPassword(String password) {
        return matches(PASSWORD, password);
    }

    public static boolean isValidUsername(String username) {
        return matches(USERNAME, username);
    }

    public static boolean isIdCardNumber(String number) {
        return matches(ID_CARD, number);
    }

    public static boolean isEmail(String email) {
        return matches(EMAIL, email);
    }
}
