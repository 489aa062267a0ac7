/*
 * Plain data holder pairing a phone string with a name string.
 */
package com.syvevel.im.tryant.model;

// 联系人信息
public class ContactInfo {
    public String phone;
    public String name;
}
