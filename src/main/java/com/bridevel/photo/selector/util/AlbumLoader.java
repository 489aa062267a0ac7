/*
 * Reads every image row from the external MediaStore and groups the rows into Album objects by
 * BUCKET_ID, turning each row into a BrideVelPhoto stored in its album. setContext must be called
 * first, since loadAlbums uses the ContentResolver it stores. The albums come back in HashMap
 * iteration order, not sorted.
 */
package com.bridevel.photo.selector.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.bridevel.photo.selector.bean.Album;
import com.bridevel.photo.selector.bean.BrideVelPhoto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumLoader {

    /**
     * Null until setContext runs.
     */
    ContentResolver contentResolver;

    public void setContext(Context context) {
        contentResolver = context.getContentResolver();
    }

    public List<Album> loadAlbums() {

        List<Album> list = new ArrayList<Album>();
        HashMap<String, Album> map = new HashMap<String, Album>();
        Album a;

        //构造查询字段
        final String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.PICASA_ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED
        };
        //获取ContentProvider，用于查询相册信息
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        //获取总记录条数
        int totalCount = cursor.getCount();
        // moveToFirst returns false when the query has no rows, so the loop is skipped and an
        // empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                //获取图片ID
                int _id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                //获取图片路径
                String path = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                //获取图片大小
                String size = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                //获取图片名称
                String name = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                // 获取修改日期
                String date = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                //获得相册名称
                String albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                //获取BUCKET_ID
                String BUCKET_ID = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                // Albums are keyed by BUCKET_ID, not by name, so two buckets that share a display
                // name stay separate; rows in buckets A, A, B end as two albums holding two photos
                // and one photo.
                a = map.get(BUCKET_ID);
                if (map.get(BUCKET_ID) == null) {//如果没有这个相册，则新建一个相册
                    a = new Album();
                    a.name = albumName;
                    // count rises by one for each photo added to the album, in both branches.
                    a.count++;
                    //新建图片
                    BrideVelPhoto localImage = new BrideVelPhoto();
                    localImage.id = _id;
                    localImage.name = name;
                    localImage.path = path;
                    localImage.date = date;
                    a.photos.add(localImage);
                    // Only a new album is put in the map; later rows of the same bucket reach it
                    // through a.
                    map.put(BUCKET_ID, a);
                } else {
                    a.count++;
                    //新建图片
                    BrideVelPhoto localImage = new BrideVelPhoto();
                    localImage.id = _id;
                    localImage.name = name;
                    localImage.path = path;
                    localImage.date = date;
                    a.photos.add(localImage);
                }
            } while (cursor.moveToNext());

        }
        // Closed only after every row has been copied into plain objects.
        cursor.close();

        // Copies the map's values into the list in the map's own order.
        for (Map.Entry<String, Album> entry : map.entrySet()) {
            list.add(entry.getValue());
        }

        return list;

    }

}
