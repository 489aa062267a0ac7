package com.quatenix.share;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures from the media store, grouped by folder (bucket). The result is
 * kept and read again only when asked to refresh.
 */
public class AlbumHelper {
    private Context context;
    private List<ImageFolder> folders;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public List<ImageFolder> getFolders(boolean refresh) {
        if (folders != null && !refresh) {
            return folders;
        }
        Map<String, ImageFolder> buckets = new LinkedHashMap<String, ImageFolder>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                ImageFolder folder = buckets.get(bucketId);
                if (folder == null) {
                    folder = new ImageFolder();
                    folder.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    buckets.put(bucketId, folder);
                }
                ImageItem item = new ImageItem();
                item.imageId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                item.imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                item.thumbnailPath = item.imagePath;
                item.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                folder.images.add(item);
                folder.count++;
            }
            cursor.close();
        }
        folders = new ArrayList<ImageFolder>(buckets.values());
        return folders;
    }
}
