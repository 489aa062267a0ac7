package com.quatenix.share;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder (media-store bucket) of the album picker with its pictures.
 */
public class ImageFolder {
    public String name;
    public int count;
    public List<ImageItem> images = new ArrayList<ImageItem>();
}
