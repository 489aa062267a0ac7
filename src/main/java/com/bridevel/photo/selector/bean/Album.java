package com.bridevel.photo.selector.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One album (a media-store bucket) of the photo selector: its name, its photo count and photos.
 */
public class Album {
    public String name;
    public int count;
    public List<BrideVelPhoto> photos = new ArrayList<>();
}
