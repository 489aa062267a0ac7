/*
 * Plain mutable holder for seven string values, each read and written through its own getter and
 * setter with no validation, defaults or conversion, so every field stays null until it is set.
 */
package com.syvevel.im.module.finance.bean;

public class FinanceRecord {
    /**
     * These fields have package access, so code in this package can read and change them directly
     * without going through the accessors.
     */
    String text1;
    String text2;
    String text3;
    String text4;
    String text5;
    String text6;
    String text7;

    public String getText7() {
        return text7;
    }

    public void setText7(String text7) {
        this.text7 = text7;
    }

    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public String getText3() {
        return text3;
    }

    public void setText3(String text3) {
        this.text3 = text3;
    }

    public String getText4() {
        return text4;
    }

    public void setText4(String text4) {
        this.text4 = text4;
    }

    public String getText5() {
        return text5;
    }

    public void setText5(String text5) {
        this.text5 = text5;
    }

    public String getText6() {
        return text6;
    }

    public void setText6(String text6) {
        this.text6 = text6;
    }

}
