/*
 * Resolves storage paths for compressed video. getExternalStorageDir returns the external storage
 * root only while storage is mounted, otherwise null. getVideoCompressDir appends xc and then
 * videocompress, creating each level with mkdir if it is missing. The levels are created one at a
 * time because mkdir creates a single directory.
 */
package com.netcompss.ffmpeg4android;

import android.os.Environment;

import java.io.File;

public class StoragePathUtils {

	public static String getExternalStorageDir(){
		String externalDir = null;
		boolean externalStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(externalStorageAvailable){
			externalDir = Environment.getExternalStorageDirectory().toString();
		}
		return externalDir;
	}
	
	public static String getVideoCompressDir(){
		String videoCompressDir = getExternalStorageDir() + "/xc";
		File compressDirXc = new File(videoCompressDir);
		if(!compressDirXc.exists()){
			compressDirXc.mkdir();
		}
		
		videoCompressDir += "/videocompress";
		
		File compressDir = new File(videoCompressDir);
		if(!compressDir.exists()){
			compressDir.mkdir();
		}
		
		return videoCompressDir;
	}
}
