package com.bridevel.photo.selector.bean;

/**
 * One photo of the photo selector: its media-store id, file name, path, DATE_MODIFIED text and
 * whether the user has selected it.
 */
public class BrideVelPhoto {
    public int id;
    public String name;
    public String path;
    public String date;
    public boolean selected;
}
