/*
 * Measures how many bytes a file or a whole directory tree occupies and turns that count into
 * either a whole number in a chosen unit or a short readable text. Both public size methods pick
 * directory recursion or a single-file read, then pass the byte total to convertUnit or
 * formatSize. getDirectoryBytes and getFileBytes call each other down the tree, so every regular
 * file below the start path is summed. A path that does not exist is treated as a file, so
 * measuring it leaves an empty file there.
 */
package com.syvevel.im.module.clearcache;

import android.util.Log;
import android.widget.Toast;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileSizeCalculator {
    /**
     * Unit codes accepted by getFileSize; any other value makes the result 0.
     */
    public static final int UNIT_BYTE = 0x00000001;

    public static final int UNIT_KB = 0x00000002;

    public static final int UNIT_MB = 0x00000003;

    public static final int UNIT_GB = 0x00000004;
    /**
     * On any exception the toast and log fire and fileSize stays 0, so the caller gets 0 in every
     * unit rather than an error.
     */
    public static Long getFileSize(String path, int unit) {
        long fileSize = 0;
        File file = new File(path);
        try {
            if (file.isDirectory()) {
                fileSize = getDirectoryBytes(file);
            } else {
                fileSize = getFileBytes(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(YjbApplication.getInstance(),YjbApplication.getInstance().getResources().getString(R.string.get_failure),Toast.LENGTH_SHORT).show();
            Log.e("获取文件大小", "获取失败!");
        }
        return convertUnit(fileSize, unit);
    }

    /**
     * Same measurement as getFileSize but with no toast on failure; when measuring fails the
     * result is the "0B" text.
     */
    public static String formatFileSize(String path) {
        long fileSize = 0;
        File file = new File(path);
        try {
            if (file.isDirectory()) {
                fileSize = getDirectoryBytes(file);
            } else {
                fileSize = getFileBytes(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return formatSize(fileSize);
    }

    // A missing file is created empty and counted as zero bytes
    private static long getFileBytes(File file) throws IOException {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            size = file.length();
            fis.close();
        } else {
            file.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    private static long getDirectoryBytes(File f) throws IOException {
        long size = 0;
        // listFiles returns null when the path cannot be listed, which counts as 0 bytes instead
        // of failing the whole sum.
        File[] allFiles = f.listFiles();
        if (allFiles == null) {
            return size;
        }

        for (int i = 0; i < allFiles.length; i++) {
            if (allFiles[i].isDirectory()) {
                size += getDirectoryBytes(allFiles[i]);
            } else {
                size += getFileBytes(allFiles[i]);
            }
        }

        return size;
    }

    public static String formatSize(long byteNum) {
        // The "#.00" pattern always prints two decimals: 1536 bytes gives 1.5 and prints "1.50KB",
        // and 500 bytes prints "500.00B".
        DecimalFormat decimalFormat = new DecimalFormat("#.00");

        String result = null;
        // Zero is handled apart because "#.00" would format it as ".00".
        if (byteNum != 0) {
            if (byteNum < 1024) {
                result = decimalFormat.format((double) byteNum) + "B";
            } else if (byteNum < (1024 * 1024)) {
                result = decimalFormat.format(byteNum / 1024.0) + "KB";
            } else if (byteNum < (1024 * 1024 * 1024)) {
                result = decimalFormat.format(byteNum / (1024.0 * 1024.0))
                        + "MB";
            } else {
                result = decimalFormat.format(byteNum
                        / (1024.0 * 1024.0 * 1024.0)) + "GB";
            }
        } else {
            result = "0B";
        }

        return result;
    }

    /**
     * Integer division truncates at each step: 1,500,000 bytes is 1464 in KB and 1 in MB, and any
     * size under 1 GB gives 0 in GB.
     */
    private static Long convertUnit(long size, int unit) {
        Long result = 0L;
        switch (unit) {
            case UNIT_BYTE:
                result = size;
                break;
            case UNIT_KB:
                result = size / 1024;
                break;

            case UNIT_MB:
                result = size / 1024 / 1024;
                break;

            case UNIT_GB:
                result = size / 1024 / 1024 / 1024;
                break;

            default:
                break;
        }

        return result;
    }
}
