package com.syvevel.im.video;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.FileSizeUtils;
import com.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Static zip helper. The constructor only stores a context in a shared static field.
 */
public class MobileFileZip {
	private static final String TAG = "MobileFileZip";
	private static Context appContext = null;

	public MobileFileZip(Context appcontext) {
		try {
			appContext = appcontext;
		} catch (Exception e) {
			Logger.d(TAG, e.toString());
		}
	}

	/**
	 * Zips activity_main1.xml from the external storage root.
	 */
	public static void zipDefaultFile(String[] filepath) {

		String path = Environment.getExternalStorageDirectory() + "/";

		MobileFileZip zip = new MobileFileZip(appContext);

		String result = zip.zipFile(path, "activity_main1.xml");
	}

	/**
	 * Zips the given file in the folder of path into a .zip next to it.
	 * @param path  folder path, eg /mnt/sdcard/
	 * @param filename   eg client.log
	 * @return the path of the source file, or null if it does not exist or zipping failed
	 */
	public static String zipFile(String path, String filename) {

		String result = null;
		
		try {

			Logger.d(TAG,"filepath=" + path.substring(0, path.lastIndexOf("/")) + "/");
			Logger.d(TAG,"filename=" + filename);

			FileOutputStream zipfile = null;

			// The .zip is created or truncated before the source file's existence is checked.
			zipfile = new FileOutputStream(path.substring(0, path.lastIndexOf("/"))
					+ "/" + filename.substring(0, filename.indexOf('.')) + ".zip");

			ZipOutputStream zipout = new ZipOutputStream(zipfile);

			File file = new File(path.substring(0, path.lastIndexOf("/")) + "/"
					+ filename);

			if (file.exists()) {
				// The entry holds only the bare file name, with no folder part.
				ZipEntry entry = new ZipEntry(filename);

				zipout.putNextEntry(entry);

				InputStream fin = new FileInputStream(file);

				byte[] b = new byte[8192];

				int read;

				while ((read = fin.read(b)) >= 0) {
					zipout.write(b, 0, read);
				}

				zipout.flush();

				zipout.closeEntry();

				fin.close();
				zipout.finish();

				zipout.close();

				// This logs the size of the source file, not the archive.
				Logger.d(TAG,"压缩后的文件大小===="+FileSizeUtils.getSizeIn(file.getAbsolutePath(), 3));

				// The source file's path is returned, not the zip's.
				return file.getAbsolutePath();

			} else {
				zipfile.close();
				new File(path.substring(0, path.lastIndexOf("/"))
						+ "/" + filename.substring(0, filename.indexOf('.')) + ".zip").delete();
				Toast.makeText(YjbApplication.getInstance(), "要压缩的文件不存在", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			Logger.d(TAG, e.toString());
		}

		return result;

	}

}
