package com.quatenix.share;

import java.util.ArrayList;

/**
 * The album picker's selection, shared by the screens that pick pictures (at most 9).
 */
public class BitmapLoader {
    public static ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
    public static int imageCount = 0;
}
