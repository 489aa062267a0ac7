package com.quatenix.share;

import android.graphics.Bitmap;

/**
 * One picture of the album picker: its media-store id, thumbnail and file paths, name, whether
 * it is selected, and the bitmap of a picture just taken.
 */
public class ImageItem {
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public String name;
    public boolean isSelected;
    private Bitmap bitmap;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
