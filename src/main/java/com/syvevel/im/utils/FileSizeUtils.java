/*
 * Measures a file or a whole directory tree in bytes and reports the size as a number in a chosen
 * unit or as a readable string. Both public methods choose getDirSize or getFileSize by path type.
 * getDirSize recurses and sums the per-file lengths, and convertSize or formatSize then divides by
 * powers of 1024. An error while measuring is logged and the size counts as 0.
 */
package com.syvevel.im.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import com.log.Logger;

public class FileSizeUtils
{
	/**
	 * Unit codes accepted by getSizeIn; any other value makes it return 0.
	 */
	public final static int UNIT_B = 1;
	public final static int UNIT_KB = 2;
	public final static int UNIT_MB = 3;
	public final static int UNIT_GB = 4;

	public static double getSizeIn(String path, int unit)
	{
		File file = new File(path);
		long size = 0;

		try {
			size = file.isDirectory() ? getDirSize(file) : getFileSize(file);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("获取文件大小", "获取失败!");
		}

		return convertSize(size, unit);
	}

	public static String getFormattedSize(String path)
	{
		File file = new File(path);
		long size = 0;

		try {
			size = file.isDirectory() ? getDirSize(file) : getFileSize(file);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("获取文件大小", "获取失败!");
		}

		return formatSize(size);
	}

	/**
	 * A missing file is created empty and reported as 0. The opened stream is never read and is
	 * closed in finally, and the length comes from File.length. If opening fails, the size stays
	 * 0.
	 */
	private static long getFileSize(File f)
	{
		long size = 0;
		FileInputStream fis = null;

		try {
			if (f.exists()) {
				fis = new FileInputStream(f);
				size = f.length();
			} else {
				f.createNewFile();
				Logger.log("获取文件大小", "文件不存在!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("获取文件大小", "获取失败!");
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return size;
	}

	private static long getDirSize(File f)
	{
		long size = 0;
		// listFiles returns null for an unreadable directory. That throws at flist.length and,
		// through the caller's catch, makes the whole total 0.
		File flist[] = f.listFiles();

		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size += getDirSize(flist[i]);
			} else {
				size += getFileSize(flist[i]);
			}
		}
		return size;
	}

	/**
	 * Uses the largest unit below the next step of 1024 and the default locale's decimal
	 * separator: 1536 bytes gives "1.50KB" and 512 gives "512.00B".
	 */
	private static String formatSize(long size)
	{
		DecimalFormat formater = new DecimalFormat("#.00");
		String fileSizeString = "";

		if (size == 0) {
			return "0B";
		} else if (size < 1024) {
			fileSizeString = formater.format((double) size) + "B";
		} else if (size < 1048576) {
			fileSizeString = formater.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			fileSizeString = formater.format((double) size / 1048576) + "MB";
		} else {
			fileSizeString = formater.format((double) size / 1073741824) + "GB";
		}

		return fileSizeString;
	}

	private static double convertSize(long size, int convertTo)
	{
		// Locale.US keeps "." as the separator so Double.valueOf can parse the two-decimal text;
		// for example, 1536 bytes in UNIT_KB gives 1.5.
		DecimalFormat formater = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));

		double newSize = 0;

		switch (convertTo) {
			case UNIT_B:
				newSize = Double.valueOf(formater.format((double) size));
				break;
			case UNIT_KB:
				newSize = Double.valueOf(formater.format((double) size / 1024));
				break;
			case UNIT_MB:
				newSize = Double.valueOf(formater.format((double) size / 1048576));
				break;
			case UNIT_GB:
				newSize = Double.valueOf(formater.format((double) size / 1073741824));
				break;
		}

		return newSize;
	}

}
