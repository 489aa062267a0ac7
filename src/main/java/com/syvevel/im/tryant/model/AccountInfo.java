/*
 * Plain data holder for an online flag, an avatar URL and a name.
 */
package com.syvevel.im.tryant.model;

// 账号信息
public class AccountInfo {
    public boolean online;
    public String avatarUrl;
    public String name;
}
