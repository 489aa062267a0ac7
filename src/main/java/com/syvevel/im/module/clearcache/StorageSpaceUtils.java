/*
 * Reports storage figures through StatFs for the internal data partition and for external storage,
 * and measures the app's own files through FileSizeCalculator. Each StatFs reading multiplies a
 * block count by the block size, using the long getters from API 18 on and the older int getters
 * before that. The text methods pass byte totals to FileSizeCalculator.formatSize, and
 * getOtherSpaceText combines total, free and app figures. Nothing is cached, so each call reads
 * the file system again.
 */
package com.syvevel.im.module.clearcache;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.syvevel.im.utils.FileUtils;

import java.io.File;


public class StorageSpaceUtils {
    private static final String TAG = "SpaceUtils";

    /**
     * Total size of the partition holding Environment.getDataDirectory(); because blockSize and
     * totalBlocks are long locals, the pre-18 int values are widened before the multiplication.
     */
    public static long getTotalStorage() {
        File file = Environment.getDataDirectory();
        StatFs stat = new StatFs(file.getPath());
        long blockSize = 0;
        long totalBlocks = 0;
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }
        return totalBlocks * blockSize;
    }

    public static long getAvailableStorage() {
        if (Build.VERSION.SDK_INT >= 18) {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } else {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // The cast widens the block size first so the product is computed in long and a large
            // partition cannot overflow int.
            return (long) stat.getBlockSize() * stat.getAvailableBlocks();
        }
    }

    /**
     * Byte sum over the three app locations given by FileUtils; each call walks the whole tree
     * under each path, so its cost grows with the number of stored files.
     */
    public static Long getAppDataSize() {
        Long cacheSize = 0L;
        cacheSize += FileSizeCalculator.getFileSize(FileUtils.getStoragePath(), FileSizeCalculator.UNIT_BYTE);
        cacheSize += FileSizeCalculator.getFileSize(FileUtils.getAppDir(), FileSizeCalculator.UNIT_BYTE);
        cacheSize += FileSizeCalculator.getFileSize(FileUtils.getDbPath(), FileSizeCalculator.UNIT_BYTE);
        return cacheSize;
    }

    /**
     * Same byte sum as getAppDataSize, formatted for display; the two log lines write the measured
     * paths out first.
     */
    public static String getCacheSizeText() {
        File file = Environment.getDataDirectory();
        Long cacheSize = 0L;
        Log.e("pppppppppppppp", FileUtils.getStoragePath());
        Log.e("pppppppppppppp", FileUtils.getAppDir());
        cacheSize += FileSizeCalculator.getFileSize(FileUtils.getStoragePath(), FileSizeCalculator.UNIT_BYTE);
        cacheSize += FileSizeCalculator.getFileSize(FileUtils.getAppDir(), FileSizeCalculator.UNIT_BYTE);
        cacheSize += FileSizeCalculator.getFileSize(FileUtils.getDbPath(), FileSizeCalculator.UNIT_BYTE);
        return FileSizeCalculator.formatSize(cacheSize);
    }

    public static String getAvailableSpaceText() {
        return FileSizeCalculator.formatSize(getAvailableStorage());
    }

    public static String getOtherSpaceText() {
        // Space taken by everything except free space and this app's files, e.g. a 32 GB total
        // with 10 GB available and 1 GB of app data formats as "21.00GB".
        return FileSizeCalculator.formatSize(getTotalStorage() - getAvailableStorage() - getAppDataSize());
    }

    /**
     * Only the MEDIA_MOUNTED state counts; any other state makes the external methods report 0 or
     * the fixed message.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getExternalTotalBytes() {
        long blockCount = 0;
        long blockSize = 0;
        long totalSize = 0;
        if (isExternalStorageMounted()) {
            File fileStats = Environment.getExternalStorageDirectory();
            StatFs fileStatFs = new StatFs(fileStats.getPath());
            blockSize = Build.VERSION.SDK_INT >= 18 ? fileStatFs.getBlockSizeLong() : fileStatFs.getBlockSize();
            blockCount = Build.VERSION.SDK_INT >= 18 ? fileStatFs.getBlockCountLong() : fileStatFs.getBlockCount();
            totalSize = blockCount * blockSize;
        } else {
            totalSize = 0;
        }

        return totalSize;
    }

    public static Long getExternalAvailableBytes() {
        Long availableSize = 0L;
        if (!isExternalStorageMounted()) {
            availableSize = 0L;
        } else {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            // Each ternary promotes its int branch to long, so the product is taken in long on
            // every API level.
            availableSize = (Build.VERSION.SDK_INT >= 18 ? stat.getAvailableBlocksLong() : stat.getAvailableBlocks())
                    * (Build.VERSION.SDK_INT >= 18 ? stat.getBlockSizeLong() : stat.getBlockSize());
        }
        return availableSize;
    }

    /**
     * Unlike the other external methods this one calls the API 18 getters directly, hence the
     * RequiresApi annotation; when storage is not mounted it returns a fixed message instead of
     * figures.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static String getExternalStorageInfo() {
        StorageStats stats = new StorageStats();
        if (!isExternalStorageMounted()) {
            return "sdcard unable!";
        } else {
            stats.exists = true;
            File path = Environment.getExternalStorageDirectory();
            StatFs st = new StatFs(path.getPath());
            stats.totalBlocks = st.getBlockCountLong();
            stats.blockByteSize = st.getBlockSizeLong();
            stats.availableBlocks = st.getAvailableBlocksLong();
            stats.availableBytes = st.getAvailableBytes();
            stats.freeBlocks = st.getFreeBlocksLong();
            stats.freeBytes = st.getFreeBytes();

            stats.totalBytes = st.getTotalBytes();
            return stats.toString();
        }
    }

    /**
     * Holder for one StatFs snapshot; its package-private fields are filled only by
     * getExternalStorageInfo and read back through toString as one name=value pair per line.
     */
    public static class StorageStats {
        boolean exists;
        long totalBlocks;
        long freeBlocks;
        long availableBlocks;
        long blockByteSize;
        long totalBytes;
        long freeBytes;
        long availableBytes;

        @Override
        public String toString() {
            return "isExist=" + exists + "\ntotalBlocks=" + totalBlocks + "\nfreeBlocks=" + freeBlocks + "\navailableBlocks=" + availableBlocks + "\nblockByteSize=" + blockByteSize + "\ntotalBytes=" + totalBytes + "\nfreeBytes=" + freeBytes
                    + "\navailableBytes=" + availableBytes;
        }
    }

}
