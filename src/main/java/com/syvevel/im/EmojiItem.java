/*
 * Plain holder for an emoji cell's drawable id, token and file name; an unset item has id 0 and
 * null strings and is drawn as a blank cell.
 */
package com.syvevel.im;

public class EmojiItem {

    private int resId;
    private String name;
    private String file;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
