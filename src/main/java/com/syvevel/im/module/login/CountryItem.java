/*
 * Mutable holder that pairs a country's display name with the index letter it is grouped under;
 * both fields start out null.
 */
package com.syvevel.im.module.login;

public class CountryItem {
    private String letter;
    private String name;

    public CountryItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }
}
