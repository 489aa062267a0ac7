package com.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhoneUtilTest {

    // Sign-up, log-in and contact matching accept mainland mobile numbers only.
    @Test
    public void mobileNumbersAreElevenDigitsStartingWith13To19() {
        assertTrue(PhoneUtil.isMobileNumber("13800138000"));
        assertTrue(PhoneUtil.isValidPhone("19912345678"));
        assertFalse(PhoneUtil.isMobileNumber("12800138000"));
        assertFalse(PhoneUtil.isPhoneNumber("1380013800"));
        assertFalse(PhoneUtil.isValidNumber("+8613800138000"));
        assertFalse(PhoneUtil.isMobileNumber(null));
    }

    // The pairing form's passwords, the user name and the real-name form's ID number.
    @Test
    public void passwordUserNameAndIdNumberRules() {
        assertTrue(PhoneUtil.isComplexPassword("abc123"));
        assertFalse(PhoneUtil.isComplexPassword("abc12"));
        assertFalse(PhoneUtil.isComplexPassword("abc 1234"));
        assertTrue(PhoneUtil.isValidUsername("user_01"));
        assertFalse(PhoneUtil.isValidUsername("user-01"));
        assertTrue(PhoneUtil.isIdCardNumber("11010519491231002X"));
        assertTrue(PhoneUtil.isIdCardNumber("110105491231002"));
        assertFalse(PhoneUtil.isIdCardNumber("1101051949123100"));
        assertTrue(PhoneUtil.isEmail("a.b@example.com"));
        assertFalse(PhoneUtil.isEmail("a.b@example"));
    }
}
