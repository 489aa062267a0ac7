package com.quatenix.share;

import java.util.ArrayList;

/**
 * The pictures chosen for a certification; the same list as BitmapLoader's selection.
 */
public class SelectedImages {
    public static ArrayList<ImageItem> imageItems = BitmapLoader.imageItems;
}
