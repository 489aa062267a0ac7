/*
 * File helpers. readEmojiAssets returns the lines of the "emoji" asset that EmojiManager parses.
 * createImageFile makes an empty temporary JPEG file in external storage. getFileName reduces a
 * path to its last segment.
 */
package com.syvevel.im.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileUtils2 {
	/**
	 * 读取表情配置文件
	 */
	public static List<String> readEmojiAssets(Context context) {
		try {
			List<String> list = new ArrayList<String>();
			// try-with-resources closes the reader and the stream. An IOException, including a
			// missing asset, returns null, which parseEmojiList treats as nothing to load.
			try (InputStream inputStream = context.getResources().getAssets().open("emoji");
				 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
				String line;
				while ((line = reader.readLine()) != null) {
					list.add(line);
				}
			}
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 创建照片临时文件
	 */
	
	public static File createImageFile() {
		File image = null;
		try {
			// createTempFile inserts a generated part between this prefix and ".jpg"; null is
			// returned if creation fails.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			String imageFileName = "JPEG_" + timeStamp + "_";

			image = File.createTempFile(imageFileName, /* prefix */
					".jpg", /* suffix */
					Environment.getExternalStorageDirectory() /* directory */
			);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}
	
	
	/**
	 * Returns the text after the last '/'. The input comes back unchanged when it is null, empty,
	 * has no slash or ends with one: "a/b.png" gives "b.png", while "a/b/" stays "a/b/".
	 */
	public static String getFileName(String pathandname){
        if (pathandname != null && pathandname.length() > 0) {
            int start = pathandname.lastIndexOf('/');
            if (start > -1 && start < pathandname.length() - 1) {
                pathandname = pathandname.substring(start + 1);
            }
        }
        return pathandname;
    }
}
