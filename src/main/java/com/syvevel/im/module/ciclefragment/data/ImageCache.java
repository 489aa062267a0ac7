/*
 * Makes reduced copies of local image files and stores them as JPEGs in an image cache folder,
 * returning the cached paths. Each decode first reads only the bounds, picks a sample size with
 * calculateInSampleSize, then decodes for real. Cached names are small or big followed by the
 * source file name. An existing cached file is not rewritten, so the first copy stays for any
 * later source with the same file name.
 */
package com.syvevel.im.module.ciclefragment.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 1. 根据原图生产small缩略图和big缩略图
 * 2. 保存缩略图，制定规则，small+原图名  big+原图名
 * 
 * 返回的是路径
 */
public class ImageCache {
	
	
	/**
	 * Returns the smaller of the rounded height and width ratios, so neither side drops far below
	 * the requested size. Example: a 3000 wide, 4000 high image with a 480 by 800 target gives a
	 * width ratio of 6.25, rounded to 6, and a height ratio of 5, so the result is 5. Images
	 * already within bounds give 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio  = Math.round((float) width  / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;		
	}
	
	/**
	 * Targets 240 wide by 400 high. While inJustDecodeBounds is set, decodeFile only fills
	 * outWidth and outHeight, so the flag must be cleared before the second call or no bitmap
	 * comes back.
	 */
	public static Bitmap decodeSmallBitmap(String filePath) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, 240, 400);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
	
	/**
	 * Same two-pass decode as decodeSmallBitmap, with a 480 by 800 target.
	 */
	public static Bitmap decodeBigBitmap(String filePath){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
	
	/**
	 * Both sizes are decoded for every path, even when both cached files already exist. The result
	 * holds two entries per input, small then big, so index 2k is the small copy of input k and
	 * 2k+1 is the big one.
	 */
	public static ArrayList<String> cacheSmallAndBigImages(Context context,List<String> imgs){
		ArrayList<String> list = new ArrayList<String>();
		Log.i("jackjiao", "time1:"+System.currentTimeMillis());
		for(String path: imgs){			
			Bitmap big = ImageCache.decodeBigBitmap(path);
			Bitmap small = ImageCache.decodeSmallBitmap(path);
			// Takes the text after the last slash; a path with no slash uses the whole path.
			String temp = path.substring(path.lastIndexOf("/")+1);
			Log.i("jackjiao", "temp:"+temp);
			String smallpath = getImageCacheDir(context)+"small"+temp;
			String bigpath  =  getImageCacheDir(context)+"big"+temp;
			//保存到缓存目录中
			if(!new File(smallpath).exists()){
				ImageCache.saveBitmap(small, smallpath);
			}
			if(!new File(bigpath).exists()){
				ImageCache.saveBitmap(big, bigpath);
			}			
			list.add(smallpath);
	        list.add(bigpath);
		}
		Log.i("jackjiao", "time2:"+System.currentTimeMillis());
		return list;
	}
	
	/**
	 * 只保存small的图片
	 * @param context
	 * @param imgs
	 * @return
	 */
	public static ArrayList<String> cacheSmallImages(Context context,List<String> imgs){
		// Returns one small path per input, in the same order.
		ArrayList<String> list = new ArrayList<String>();
		Log.i("jackjiao", "time1:"+System.currentTimeMillis());
		for(String path: imgs){			
			Bitmap small = ImageCache.decodeSmallBitmap(path);
			String temp = path.substring(path.lastIndexOf("/")+1);
			Log.i("jackjiao", "temp:"+temp);
			String smallpath = getImageCacheDir(context)+"small"+temp;
			//保存到缓存目录中
			if(!new File(smallpath).exists()){
				ImageCache.saveBitmap(small, smallpath);
			}			
			list.add(smallpath);
	        
		}
		Log.i("jackjiao", "time2:"+System.currentTimeMillis());
		return list;
	}
	
	
	/**
	 * 只保存big的图片
	 * @param context
	 * @param imgs
	 * @return
	 */
	public static ArrayList<String> cacheBigImages(Context context,List<String> imgs){
		// Big-only counterpart of cacheSmallImages, returning one path per input.
		ArrayList<String> list = new ArrayList<String>();
		Log.i("jackjiao", "time1:"+System.currentTimeMillis());
		for(String path: imgs){			
			Bitmap big = ImageCache.decodeBigBitmap(path);			
			String temp = path.substring(path.lastIndexOf("/")+1);
			Log.i("jackjiao", "temp:"+temp);			
			String bigpath  =  getImageCacheDir(context)+"big"+temp;
			//保存到缓存目录中
			if(!new File(bigpath).exists()){
				ImageCache.saveBitmap(big, bigpath);
			}			
			list.add(bigpath);	        
		}
		Log.i("jackjiao", "time2:"+System.currentTimeMillis());
		return list;
	}
	
	
	/**
	 * 保存图像
	 * @param bitmap
	 * @param filePath
	 */
	public static void saveBitmap(Bitmap bitmap,String filePath){
		// Always writes JPEG at quality 100, whatever the source format. Setting os to null after
		// closing tells the finally block the stream is already closed. If an IOException occurs,
		// saved stays false and the partial file is deleted.
		File file = new File(filePath);
		BufferedOutputStream os = null;
		boolean saved = false;
		try{
			os = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.flush();
			os.close();			
			os = null;
			saved = true;
		}catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(os != null){
				try{
					os.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(!saved){
				file.delete();
			}
		}
	}
	
	/**
	 * 获取缓存图片路径文件夹
	 * @param context
	 * @return
	 */
	public static String getImageCacheDir(Context context) {
		// Makes the same storage choice as CircleFileStore.getCacheDir, but the returned path ends
		// with a separator, so callers append the file name directly.
		String cacheDir;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "YJB"
					+ File.separator
					+ "imagecache"
					+ File.separator;
					
		} else {
			cacheDir = context.getFilesDir().getAbsolutePath() + File.separator
					+ "YJB" + File.separator + "imagecache" + File.separator;
		}
		File dir = new File(cacheDir);
		if (!dir.exists())
			dir.mkdirs();
		return cacheDir;
	}


}
